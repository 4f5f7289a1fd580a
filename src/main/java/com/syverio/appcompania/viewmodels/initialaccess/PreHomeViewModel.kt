/*
 * Keeps a maintenance-mode parametrization for screens to observe, and starts with no value.
 */
package com.syverio.appcompania.viewmodels.initialaccess

import android.app.Application
import com.syverio.appcompania.firebase.models.FBMaintenanceModeParametrization
import unnamed.BaseViewModel
import unnamed.GetMaintenanceModeUseCase
import androidx.lifecycle.MutableLiveData

class PreHomeViewModel(
    application: Application,
    private val maintenanceModeUseCase: GetMaintenanceModeUseCase
) : BaseViewModel(application) {

    /**
     * Holds no value until one is set; it also accepts null.
     */
    val maintenanceMode = MutableLiveData<FBMaintenanceModeParametrization?>()
}
