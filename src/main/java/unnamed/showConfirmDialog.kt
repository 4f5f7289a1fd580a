package unnamed

import android.content.Context
import com.syverio.appcompania.models.utilities.ConfirmIDialogModel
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

/**
 * Builds (without showing) the confirmation dialog of a ConfirmIDialogModel: its title and message,
 * a confirm button that runs okListener and a cancel button that runs cancelListener.
 */
fun showConfirmDialog(
    context: Context,
    confirmIDialogModel: ConfirmIDialogModel,
    okListener: () -> Unit,
    cancelListener: () -> Unit
): AlertDialog = AlertDialog.Builder(context)
    .setTitle(confirmIDialogModel.title)
    .setMessage(confirmIDialogModel.message)
    .setPositiveButton(confirmIDialogModel.buttonConfirmLabel ?: context.getString(R.string.general_accept)) { _, _ -> okListener() }
    .setNegativeButton(confirmIDialogModel.buttonCancelLabel) { _, _ -> cancelListener() }
    .create()

/** The same dialog built from the context it shows on. */
@JvmName("showConfirmDialogOn")
fun Context.showConfirmDialog(
    confirmIDialogModel: ConfirmIDialogModel,
    okListener: () -> Unit,
    cancelListener: () -> Unit
): AlertDialog = showConfirmDialog(this, confirmIDialogModel, okListener, cancelListener)
