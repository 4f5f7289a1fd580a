/*
 * Drives the wallet's entry state. initialSetup raises isLoading, launches the maintenance-mode
 * lookup in this view model's scope and starts the wallet query with this object as listener. The
 * query's callbacks clear isLoading and publish either the result or the errors.
 * initiateSessionExpiry runs a CountDownTimer that publishes the remaining seconds and an "mm:ss"
 * text every second. The scope's job and the timer are both owned here, and onCleared cancels
 * both.
 */
package com.syverio.appcompania.viewmodels.wallet

import android.app.Application
import android.os.CountDownTimer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import com.syverio.appcompania.firebase.models.FBMaintenanceModeParametrization
import kotlin.coroutines.CoroutineContext
import unnamed.BaseViewModel2
import unnamed.GetMaintenanceModeUseCase
import unnamed.GetStateMessageWalletUseCase
import unnamed.GetWalletQueryUseCase
import unnamed.SaveStateMessageWalletUseCase
import unnamed.ServiceError
import unnamed.WalletQuery
import androidx.lifecycle.MutableLiveData

/**
 * View model holding the wallet query result and its errors.
 */
class WalletViewModel(
        app: Application,
        private val getWalletQueryUseCase: GetWalletQueryUseCase,
        val getStateMessageWalletUseCase: GetStateMessageWalletUseCase,
        val saveStateMessageWalletUseCase: SaveStateMessageWalletUseCase,
        private val getMaintenanceModeUseCase: GetMaintenanceModeUseCase
): BaseViewModel2(app),  CoroutineScope, GetWalletQueryUseCase.WalletQueryListener {

    /**
     * At most one timer runs, because initiateSessionExpiry cancels the previous one before
     * replacing it.
     */
    private var timer: CountDownTimer? = null
    private val job: CompletableJob = Job()

    val walletQueryResult = MutableLiveData<WalletQuery>()
    val errors = MutableLiveData<List<ServiceError>>()
    /**
     * Starts at "10:00", which matches the ten-minute fallback, until the first tick overwrites
     * it.
     */
    val countdownText = MutableLiveData("10:00")
    val maintenanceMode = MutableLiveData<FBMaintenanceModeParametrization>()
    var countdownSeconds = MutableLiveData(0L)
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Returns the same LiveData as maintenanceMode under a second name.
     */
    val showMaintenanceMode get() = maintenanceMode
    /**
     * Becomes null when getInstance throws; lazy runs this once on first access and keeps a null
     * result as well.
     */
    val remoteConfig: FirebaseRemoteConfig? by lazy { runCatching { FirebaseRemoteConfig.getInstance() }.getOrNull() }

    /** Opening the wallet: the maintenance parametrization, then the client's wallet query. */
    fun initialSetup() {
        isLoading.setValue(true)
        // Runs on the main dispatcher, so setValue is allowed here, and a null result leaves
        // maintenanceMode unchanged. The query on the next line does not wait for it, so either
        // one may finish first.
        launch { getMaintenanceModeUseCase()?.let { maintenanceMode.setValue(it) } }
        GetWalletQueryUseCase.execute(getWalletQueryUseCase, false, this)
    }

    /** Counts down the wallet session's minutes, publishing the time left as "mm:ss". */
    fun initiateSessionExpiry(caducidadSession: String) {
        // Empty or non-numeric input falls back to 10 minutes; "15" gives 15 × 60,000 = 900,000
        // ms.
        val minutes = caducidadSession.toLongOrNull() ?: 10L
        timer?.cancel()
        // CountDownTimer calls back on the thread that created it, so this must be called from the
        // main thread for setValue to be legal.
        timer = object : CountDownTimer(minutes * 60_000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 599,500 ms left gives 599 s, shown as "09:59".
                val seconds = millisUntilFinished / 1000
                countdownSeconds.setValue(seconds)
                countdownText.setValue(String.format("%02d:%02d", seconds / 60, seconds % 60))
            }

            // Zero is set explicitly here because the last onTick need not report 0.
            override fun onFinish() {
                countdownSeconds.setValue(0L)
                countdownText.setValue("00:00")
            }
        }.start()
    }


    /**
     * The coroutine context is Dispatchers.Main plus this view model's job.
     */
    override val coroutineContext: CoroutineContext get() {
        return Dispatchers.Main + job
    }

    override fun onCleared() {
        // The context is cancelled, and any running timer is cancelled. Because of the safe
        // call, clearing without a timer does nothing further.
        coroutineContext.cancel(null)
        timer?.cancel()
    }

    override fun onWalletQuery(walletQuery: WalletQuery) {
        isLoading.setValue(false)
        walletQueryResult.setValue(walletQuery)
    }

    override fun onWalletQueryError(error: List<ServiceError>) {
        isLoading.setValue(false)
        // errors is set even when the list is empty, so observers get a value on every failed
        // query.
        errors.setValue(error)
    }
}
