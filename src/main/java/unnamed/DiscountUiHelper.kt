package unnamed

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** The Mi descuento lists' dialogs and messages. */
object DiscountUiHelper {
    /**
     * A dialog with the message [messageId]; "Aceptar" runs [onAction] (and, with [cancelable],
     * the dialog can be closed without it).
     */
    fun showDialog(context: Context, cancelable: Boolean, @StringRes messageId: Int, onAction: () -> Unit): Dialog =
        AlertDialog.Builder(context)
            .setMessage(messageId)
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                onAction()
            }
            .create()

    fun showTopMessage(decorView: View, message: String, offsetPx: Int) =
        NavigationHelper.showTopSnackbar(decorView, message, offsetPx)

    fun showMessageMark(root: View, context: Context, message: String) =
        NavigationHelper.showSnackbarWithContext(root, context, message)
}
