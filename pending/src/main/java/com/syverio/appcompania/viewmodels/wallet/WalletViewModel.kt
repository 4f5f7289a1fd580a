package com.syverio.appcompania.viewmodels.wallet

import android.app.Application
import android.os.CountDownTimer
import com.syverio.appcompania.firebase.models.FBMaintenanceModeParametrization
import kotlin.coroutines.CoroutineContext
import unnamed.BaseViewModel2
import unnamed.GetMaintenanceModeUseCase
import unnamed.GetStateMessageWalletUseCase
import unnamed.GetWalletQueryUseCase
import unnamed.SaveStateMessageWalletUseCase
import unnamed.ServiceError
import unnamed.WalletQuery
import unnamed.ii5
import unnamed.of8
import unnamed.s55
import unnamed.wz0
import unnamed.yq1
import unnamed.zc8

/**
 * View model holding the wallet query result and its errors.
 */
class WalletViewModel(
        app: Application,
        private val getWalletQueryUseCase: GetWalletQueryUseCase,
        private val getStateMessageWalletUseCase: GetStateMessageWalletUseCase,
        private val saveStateMessageWalletUseCase: SaveStateMessageWalletUseCase,
        private val getMaintenanceModeUseCase: GetMaintenanceModeUseCase
): BaseViewModel2(app),  wz0, GetWalletQueryUseCase.WalletQueryListener {

    private var timer: CountDownTimer? = null
    private val job: of8 = zc8.b() as of8

    val walletQueryResult = ii5<WalletQuery>()
    val errors = ii5<List<ServiceError>>()
    /**
     * The countdown text starts at "10:00" and countdownSeconds starts at 0 until something
     * updates them.
     */
    val countdownText = ii5("10:00")
    val maintenanceMode = ii5<FBMaintenanceModeParametrization>()
    var countdownSeconds = ii5(0L)


    /**
     * The coroutine context is s55.a plus this view model's job.
     */
    override fun n(): CoroutineContext {
        return s55.a + job
    }

    override fun onCleared() {
        // The context is passed to yq1.k, and any running timer is cancelled. Because of the safe
        // call, clearing without a timer does nothing further.
        yq1.k(n(), null)
        timer?.cancel()
    }

    override fun onWalletQuery(walletQuery: WalletQuery) {
        // A success here does not reset errors, so an earlier error list stays published.
        walletQueryResult.j(walletQuery)
    }

    override fun onWalletQueryError(error: List<ServiceError>) {
        errors.j(error)
    }
}
