/*
 * Checks maintenance mode for the authentication screen through a suspend call and publishes the
 * outcome in two LiveData holders.
 */
package com.syverio.appcompania.viewmodels.initialaccess

import android.app.Application

import com.syverio.appcompania.firebase.models.FBMaintenanceModeParametrization

import unnamed.BaseViewModel2
import unnamed.GetMaintenanceModeUseCase
import androidx.lifecycle.MutableLiveData

class AuthenticationActivityViewModel(application: Application,
                                      val getMaintenanceModeUseCase: GetMaintenanceModeUseCase)
    : BaseViewModel2(application) {

    /**
     * Receives the mode as the use case returned it, null included.
     */
    val maintenanceModeLiveData = MutableLiveData<FBMaintenanceModeParametrization?>()
    val isInMaintenanceLiveData = MutableLiveData<Boolean>()

    /** Reads the maintenance mode and posts it, and whether the service is in maintenance. */
    suspend fun validateAuthentication() {
        val mode = getMaintenanceModeUseCase()
        maintenanceModeLiveData.postValue(mode)
        // postValue lets this run off the main thread; the flag is true only for a non-null mode
        // whose success is true and whose codigoModo equals MAINTENANCE_MODE, so a null mode posts
        // false.
        isInMaintenanceLiveData.postValue(
            mode?.success == true && mode.codigoModo == GetMaintenanceModeUseCase.MAINTENANCE_MODE
        )
    }
}
