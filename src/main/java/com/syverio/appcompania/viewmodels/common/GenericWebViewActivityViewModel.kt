package com.syverio.appcompania.viewmodels.common

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.firebase.models.FBMaintenanceModeParametrization
import unnamed.BaseViewModel2
import unnamed.GetMaintenanceModeUseCase

class GenericWebViewActivityViewModel(
    application: Application,
    private val getMaintenanceModeUseCase : GetMaintenanceModeUseCase
): BaseViewModel2(application){

    /**
     * Maintenance-mode parametrization for observers; holds no value until one is set.
     */
    val maintenanceModeData = MutableLiveData<FBMaintenanceModeParametrization>()

    /** Reads the maintenance mode and publishes it; nothing is published when it cannot be read. */
    suspend fun fetchMaintenanceMode() {
        getMaintenanceModeUseCase()?.let { maintenanceModeData.value = it }
    }

}
