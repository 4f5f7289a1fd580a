package com.syverio.appcompania.viewmodels.preventa

import android.app.Application
import com.syverio.appcompania.models.preventa.PresaleBean
import unnamed.AppDispatcher
import unnamed.BaseViewModel2
import unnamed.Coroutines
import unnamed.GetLegalInformationUseCase
import unnamed.LoadLegalInformationBlock
import unnamed.NavigationHelper
import unnamed.SharedPreferenceUtils
import unnamed.ii5

class LegalInformationViewModel(
    dispatcher: AppDispatcher,
    val legalInformationUseCase: GetLegalInformationUseCase,
    application: Application
) :
    BaseViewModel2(application) {
    val preferences: SharedPreferenceUtils = SharedPreferenceUtils
    var application: Application
    val presale: ii5<PresaleBean?> = ii5<PresaleBean?>()
    val loading: ii5<Boolean> = ii5<Boolean>()

    /**
     * Loading starts once, when the model is built. `application` is assigned before the launch so
     * the field is set when the block runs.
     */
    init {
        this.application = application
        Coroutines.launchCoroutine(NavigationHelper.scopeOf(this), dispatcher, block = LoadLegalInformationBlock(this, null))
    }
}
