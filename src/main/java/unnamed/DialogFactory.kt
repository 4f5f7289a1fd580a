package unnamed

import android.app.AlertDialog
import android.content.Context
import com.syverio.appcompania.models.utilities.ConfirmIDialogModel

/** An information or confirmation dialog built from a ConfirmIDialogModel. */
object DialogFactory {
    fun create(context: Context, model: ConfirmIDialogModel, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?): AlertDialog {
        val builder = AlertDialog.Builder(context).setTitle(model.title).setMessage(model.message)
        model.buttonConfirmLabel?.takeIf { it.isNotEmpty() }?.let { builder.setPositiveButton(it) { _, _ -> onConfirm?.invoke() } }
        model.buttonCancelLabel?.takeIf { it.isNotEmpty() }?.let { builder.setNegativeButton(it) { _, _ -> onCancel?.invoke() } }
        return builder.create()
    }

    /** The notice that there is nothing to show yet, with one "Entendido" button that runs [onConfirm]. */
    fun create(context: Context, onConfirm: () -> Unit): AlertDialog = create(
        context,
        ConfirmIDialogModel(null, context.getString(com.syverio.appcompania.R.string.dialog_nothing_yet), null, context.getString(com.syverio.appcompania.R.string.Entendido)),
        onConfirm,
        null
    )
}
