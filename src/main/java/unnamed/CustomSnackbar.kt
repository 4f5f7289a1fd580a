package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.syverio.appcompania.R

/**
 * A Snackbar drawn with view_custom_snackbar: a colored bar with the message and a close button.
 * make returns null when the view has no parent that can host a snackbar.
 */
class CustomSnackbar private constructor(private val snackbar: Snackbar) {

    /** The snackbar's own view, e.g. for padding. */
    val view: View
        get() = snackbar.view

    fun show() = snackbar.show()

    fun dismiss() = snackbar.dismiss()

    companion object {
        /** onClose runs when the close button is tapped; without it the button just dismisses. */
        fun make(view: View, text: String, style: SnackbarStyle, onClose: (() -> Unit)?): CustomSnackbar? =
            build(view, text, style, onClose)

        /** A SUCCESS-styled snackbar whose close button runs onClose. */
        fun make(view: View, text: String, onClose: () -> Unit, style: SnackbarStyle?): CustomSnackbar? =
            build(view, text, style ?: SnackbarStyle.SUCCESS, onClose)

        private fun build(view: View, text: String, style: SnackbarStyle, onClose: (() -> Unit)?): CustomSnackbar? {
            val snackbar = try {
                Snackbar.make(view, "", Snackbar.LENGTH_LONG)
            } catch (e: IllegalArgumentException) {
                return null
            }
            val layout = snackbar.view as Snackbar.SnackbarLayout
            val content = LayoutInflater.from(view.context).inflate(R.layout.view_custom_snackbar, layout, false)
            content.setBackgroundColor(ContextCompat.getColor(view.context, style.backgroundColor))
            content.findViewById<TextView>(R.id.textView_snackbarMessage).text = text
            content.findViewById<View>(R.id.button_snackbarClose).setOnClickListener {
                if (onClose != null) onClose() else snackbar.dismiss()
            }
            layout.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            layout.setPadding(0, 0, 0, 0)
            layout.addView(content, 0)
            return CustomSnackbar(snackbar)
        }
    }
}
