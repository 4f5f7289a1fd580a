package unnamed

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.R

/**
 * Shows a dialog with a title, a message and an accept button that runs onConfirm; when not
 * cancellable, back and taps outside do not close it.
 */
fun Context.showConfirmDialog(
    @StringRes title: Int,
    @StringRes message: Int,
    cancellable: Boolean = true,
    onConfirm: () -> Unit = {}
) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(cancellable)
        .setPositiveButton(R.string.general_accept) { _, _ -> onConfirm() }
        .show()
}
