package unnamed

import android.text.Spanned

/** What spanWith puts on the text: the span object and its Spanned flags. */
class SpanOptions {
    var what: Any? = null
    var flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

    /** The span to put (what), under the names some screens use. */
    fun setSpan(span: Any) {
        what = span
    }

    var spanFlags: Int
        get() = flags
        set(value) {
            flags = value
        }
}
