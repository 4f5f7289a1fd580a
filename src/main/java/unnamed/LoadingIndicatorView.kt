package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

/** Spinner shown while a screen loads: show() shows it, hide() hides it. */
class LoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs) {

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
