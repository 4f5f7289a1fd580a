package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.wallet.activity.WalletActivity

/**
 * The wallet activity's observers. 1 the wallet query's answer: its code decides the first screen
 * and its session time starts the session's countdown. 0 the countdown: at "00:00" the session is
 * over and the wallet closes.
 */
class WalletObserver(private val activity: WalletActivity, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            1 -> {
                val query = value as? WalletQuery ?: return
                activity.walletResponseCode = query.code
                query.data.caducidadSesion?.let { activity.startSessionExpiry(it) }
                activity.handleResponseCode()
            }
            0 -> if (value == "00:00" && activity.viewModel.countdownSeconds.value == 0L &&
                activity.viewModel.walletQueryResult.value != null) {
                activity.showErrorAndExit()
            }
        }
    }
}
