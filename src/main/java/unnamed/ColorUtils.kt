package unnamed

import androidx.compose.ui.graphics.Color

/** Colours of the parametrization (hex text) as Compose colours. */
object ColorUtils {

    /**
     * "#RRGGBB", "#AARRGGBB" or the same without "#" (and "#RGB") as a Color; null for a missing
     * or unreadable value.
     */
    fun normalizeColor(value: String?): Color? {
        val hex = value?.trim()?.removePrefix("#") ?: return null
        val full = when (hex.length) {
            3 -> "FF" + hex.map { "$it$it" }.joinToString("")
            6 -> "FF$hex"
            8 -> hex
            else -> return null
        }
        val argb = full.toLongOrNull(16) ?: return null
        return Color(argb.toInt())
    }
}
