package com.syverio.appcompania.viewmodels.initialaccess

import android.app.Application

import com.syverio.appcompania.firebase.models.FBMaintenanceModeParametrization

import unnamed.BaseViewModel2
import unnamed.GetMaintenanceModeUseCase
import unnamed.ii5

/**
 * The maintenance-mode holder starts with no value until something posts to it.
 */
class AuthenticationActivityViewModel(application: Application,
                                      val getMaintenanceModeUseCase: GetMaintenanceModeUseCase)
    : BaseViewModel2(application) {

    val maintenanceModeLiveData = ii5<FBMaintenanceModeParametrization?>()
}
