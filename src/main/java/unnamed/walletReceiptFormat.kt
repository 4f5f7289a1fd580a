package unnamed

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import java.text.SimpleDateFormat
import java.util.Locale

/** The wallet receipts' transaction time ("yyyy-MM-dd HH:mm:ss", or ISO with a "T"): its date, dd/MM/yyyy. */
fun formatDate(dateTransaction: String): String = reformat(dateTransaction, "dd/MM/yyyy")

/** The transaction time's hour, "hh:mm a.m./p.m.". */
fun formatHour(dateTransaction: String): String =
    reformat(dateTransaction, "hh:mm a").replace("AM", "a.m.").replace("PM", "p.m.").replace("am", "a.m.").replace("pm", "p.m.")

private fun reformat(dateTransaction: String, pattern: String): String {
    val text = dateTransaction.replace("T", " ").substringBefore(".")
    for (source in listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
        val date = runCatching { SimpleDateFormat(source, Locale.US).parse(text) }.getOrNull() ?: continue
        return SimpleDateFormat(pattern, Locale.US).format(date)
    }
    return dateTransaction
}

/** text (or the default when empty) with highlight in bold wherever it appears. */
fun setTextHighlighted(text: String?, highlight: String): CharSequence {
    val shown = if (text.isNullOrEmpty()) highlight else text
    val spannable = SpannableString(shown)
    val start = shown.indexOf(highlight)
    if (start >= 0) spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}
