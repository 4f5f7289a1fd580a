package unnamed

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.R

/** The app's dialogs. */
object DialogHelper {

    /** The generic error dialog; its button runs [listener]. */
    fun createErrorDialog(context: Context, listener: ConfirmListener): Dialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.error_title)
            .setMessage(R.string.error_generic)
            .setCancelable(false)
            .setPositiveButton(R.string.error_retry) { _, _ -> listener.onConfirm() }
            .create()

    // wallet: the loading dialog and the wallet's important message
    fun createLoadingDialog(activity: android.app.Activity): AlertDialog = unnamed.createLoadingDialog(activity)

    /** The wallet's important message (what the wallet is, its terms), for the query's response code; accepting runs block. */
    fun showImportantMessage(activity: android.app.Activity, block: () -> Unit, responseCode: Int) {
        val message = if (responseCode == com.syverio.appcompania.models.home.WalletQueryResponseCode.WITH_WALLET.code)
            R.string.text_wallet_important_message_with_wallet else R.string.text_wallet_important_message
        AlertDialog.Builder(activity)
            .setTitle(R.string.text_wallet_important_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.general_accept) { _, _ -> block() }
            .show()
    }
}
