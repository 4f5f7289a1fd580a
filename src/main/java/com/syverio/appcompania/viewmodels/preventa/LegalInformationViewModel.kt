/*
 * Holds the presale legal-information screen state. At construction it launches
 * LoadLegalInformationBlock on the given dispatcher, in the scope NavigationHelper returns for
 * this view model. The block receives this view model and can reach its public presale, loading,
 * use case and preferences members.
 */
package com.syverio.appcompania.viewmodels.preventa

import android.app.Application
import com.syverio.appcompania.models.preventa.PresaleBean
import kotlinx.coroutines.CoroutineDispatcher
import unnamed.BaseViewModel2
import unnamed.Coroutines
import unnamed.GetLegalInformationUseCase
import unnamed.LoadLegalInformationBlock
import unnamed.NavigationHelper
import unnamed.SharedPreferenceUtils
import androidx.lifecycle.MutableLiveData

class LegalInformationViewModel(
    dispatcher: CoroutineDispatcher,
    val legalInformationUseCase: GetLegalInformationUseCase,
    application: Application
) :
    BaseViewModel2(application) {
    val preferences: SharedPreferenceUtils = SharedPreferenceUtils
    var application: Application
    val presale: MutableLiveData<PresaleBean?> = MutableLiveData<PresaleBean?>()
    val loading: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    init {
        this.application = application
        // Launched after application is assigned, so the block never sees that property unset.
        Coroutines.launchCoroutine(NavigationHelper.scopeOf(this), dispatcher, block = LoadLegalInformationBlock(this, null))
    }
}
