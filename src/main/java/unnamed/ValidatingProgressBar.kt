package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

/**
 * The spinner of a login being checked. The screen sets its visibility from the loading flag:
 * true shows it, false or null hides it.
 */
class ValidatingProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs) {

    var visibility: Boolean?
        @JvmName("isValidating") get() = getVisibility() == View.VISIBLE
        @JvmName("setValidating") set(value) {
            setVisibility(if (value == true) View.VISIBLE else View.GONE)
        }
}
