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
}
