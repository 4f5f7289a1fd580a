package unnamed

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** A modal progress shown while a form's request runs; cancel() hides it. */
class LoadingIndicator(context: Context, message: String) {
    private val dialog = Dialog(context).apply {
        setContentView(ProgressBar(context))
        setCancelable(false)
        if (message.isNotEmpty()) setTitle(message)
    }

    fun show() {
        if (!dialog.isShowing) dialog.show()
    }

    /** Hides it (animated tells whether it fades, which makes no difference here). */
    fun cancel(animated: Boolean) {
        if (dialog.isShowing) dialog.dismiss()
    }
}
