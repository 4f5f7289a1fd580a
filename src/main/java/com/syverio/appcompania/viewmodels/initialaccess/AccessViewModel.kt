/*
 * Backs the access screen. Constructing it creates a local order form through the given use case.
 * Error texts come from a private ScreenManager whose screen field setScreen assigns. isLoading
 * and isSuccess both start false.
 */
package com.syverio.appcompania.viewmodels.initialaccess

import android.app.Application

import repository.security.SecurityRepository

import unnamed.BaseViewModel2
import unnamed.CreateLocalOrderFormUseCase
import unnamed.ErrorReporter
import unnamed.Screen
import unnamed.ScreenManager
import unnamed.ServiceError
import androidx.lifecycle.MutableLiveData

class AccessViewModel(app: Application,
                      createLocalOrderFormUseCase: CreateLocalOrderFormUseCase):BaseViewModel2(app),ErrorReporter {

    private val screenManager = ScreenManager()
    val application = app
    val isLoading = MutableLiveData(false)
    val isSuccess = MutableLiveData(false)
    val securityRepository = SecurityRepository()

    /**
     * Runs once per instance, at construction, with the Application passed in.
     */
    init {
        createLocalOrderFormUseCase.orderFormRepository.createLocalOrderForm(app)
    }

    override fun setScreen(screen: Screen) {
        screenManager.screen = screen
    }

    override fun getErrorMessage(
        errorCode: String?,
        errors: List<ServiceError>,
        errorMessage: String?,
        correlatedErrorIds: String?,
        additionalErrorScreen: Screen?
    ): String {
        // Passes every argument unchanged to screenManager, whose screen is the one setScreen last
        // assigned.
        return screenManager.getErrorMessage(errorCode, errors, errorMessage, correlatedErrorIds, additionalErrorScreen)
    }
}
