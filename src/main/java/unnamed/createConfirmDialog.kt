package unnamed

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.R

/**
 * A dialog telling that the content could not be loaded, whose accept button runs onConfirm; the
 * caller shows it.
 */
fun createConfirmDialog(context: Context, onConfirm: () -> Unit): Dialog =
    AlertDialog.Builder(context)
        .setTitle(R.string.alert_warning)
        .setMessage(R.string.load_error_message)
        .setCancelable(false)
        .setPositiveButton(R.string.general_accept) { _, _ -> onConfirm() }
        .create()
