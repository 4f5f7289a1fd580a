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
}
