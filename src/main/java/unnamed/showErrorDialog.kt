package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.R

/** Shows the generic error dialog; onDismiss runs when the user closes it. */
fun showErrorDialog(context: Context?, onDismiss: () -> Unit = {}) {
    if (context == null) return
    AlertDialog.Builder(context)
        .setTitle(R.string.error_title)
        .setMessage(R.string.error_generic)
        .setCancelable(false)
        .setPositiveButton(R.string.error_retry) { _, _ -> onDismiss() }
        .show()
}

/** The generic error dialog on this screen. */
@JvmName("showErrorDialogOnScreen")
fun Context.showErrorDialog(onDismiss: () -> Unit) = showErrorDialog(this, onDismiss)
