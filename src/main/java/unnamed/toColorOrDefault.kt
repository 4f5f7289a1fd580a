package unnamed

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * This text as a colour ("#RRGGBB", "#AARRGGBB" or a colour name); an empty or malformed text
 * gives the colour resource defaultColorRes instead.
 */
fun String.toColorOrDefault(context: Context, @ColorRes defaultColorRes: Int): Int {
    val text = trim()
    if (text.isNotEmpty()) {
        try {
            return Color.parseColor(text)
        } catch (e: IllegalArgumentException) {
            // falls through to the default colour
        }
    }
    return ContextCompat.getColor(context, defaultColorRes)
}
