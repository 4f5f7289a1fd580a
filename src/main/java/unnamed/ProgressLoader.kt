package unnamed

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog

/** A loading dialog with a spinner and a message, shown and hidden by its screen. */
class ProgressLoader(private val context: Context, private val message: String) {

    private var dialog: AlertDialog? = null

    fun show() {
        if (dialog?.isShowing == true) return
        dialog = AlertDialog.Builder(context).setView(ProgressBar(context)).setMessage(message)
            .setCancelable(false).show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
