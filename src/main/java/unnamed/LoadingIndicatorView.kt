package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

/** Spinner shown while a screen loads: e() shows it, d() hides it. */
class LoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs) {

    fun e() {
        visibility = View.VISIBLE
    }

    fun d() {
        visibility = View.GONE
    }
}
