package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.models.utilities.ConfirmIDialogModel

/** The confirmation dialog of a model (showConfirmDialog under the delivery screens' name). */
fun Context.confirmDialog(model: ConfirmIDialogModel, onConfirm: () -> Unit, onCancel: () -> Unit): AlertDialog =
    showConfirmDialog(this, model, onConfirm, onCancel)
