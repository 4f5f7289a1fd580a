package unnamed

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.R

/**
 * The wallet query's refusals. send (the wallet belongs to another client): the message offers to
 * call the support line; otherwise (not fit for a wallet) it only says so. Closing runs navigate.
 */
object WalletDialogs {
    fun showResultDialog(activity: Activity, navigate: () -> Unit, listener: WalletCallbacks, send: Boolean) {
        val builder = AlertDialog.Builder(activity)
            .setTitle(if (send) R.string.text_wallet_another_client_title else R.string.text_wallet_not_fit_title)
            .setMessage(if (send) R.string.text_wallet_another_client_message else R.string.text_wallet_not_fit_message)
            .setCancelable(false)
            .setPositiveButton(R.string.general_accept) { _, _ -> navigate() }
        if (send) {
            builder.setNeutralButton(R.string.text_wallet_call_support) { _, _ ->
                listener.callPhone(activity.getString(R.string.text_wallet_support_phone), activity.getString(R.string.text_wallet_support_city))
                navigate()
            }
        }
        builder.show()
    }
}
