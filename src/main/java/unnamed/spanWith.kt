package unnamed

import android.text.SpannableString

/**
 * Puts the span that options names on the last occurrence of text (a link at the end of a label);
 * nothing happens when text is empty, not found, or no span is given.
 */
fun SpannableString.spanWith(text: String, options: SpanOptions.() -> Unit) {
    val spec = SpanOptions().apply(options)
    val what = spec.what ?: return
    if (text.isEmpty()) return
    val start = toString().lastIndexOf(text)
    if (start < 0) return
    setSpan(what, start, start + text.length, spec.flags)
}
