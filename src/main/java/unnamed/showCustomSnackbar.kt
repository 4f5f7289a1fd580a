package unnamed

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Shows [message] in a snackbar with an icon ([actionRes]) and one button ([button1Text]) that closes it. */
fun View.showCustomSnackbar(message: String, button1Text: String, actionRes: Int): Snackbar =
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).apply {
        setAction(button1Text) { dismiss() }
        view.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text)
            ?.setCompoundDrawablesWithIntrinsicBounds(actionRes, 0, 0, 0)
        show()
    }
