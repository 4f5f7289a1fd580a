package unnamed

import android.text.InputFilter

/** Input filters for text fields. */
object EmojiFilters {

    /** Drops emoji (and the joiners and variation selectors that build them) from typed text. */
    val filter = InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        var changed = false
        var i = start
        while (i < end) {
            val codePoint = Character.codePointAt(source, i)
            val count = Character.charCount(codePoint)
            if (isEmoji(codePoint)) changed = true else kept.append(source, i, i + count)
            i += count
        }
        if (changed) kept else null
    }

    /** Pictographs, dingbats and the joiner, selector, skin-tone and tag code points around them. */
    private fun isEmoji(codePoint: Int): Boolean =
        codePoint in 0x1F000..0x1FAFF || codePoint in 0x2600..0x27BF || codePoint in 0x2300..0x23FF ||
            codePoint in 0x2B00..0x2BFF || codePoint == 0x200D || codePoint in 0xFE00..0xFE0F ||
            codePoint in 0xE0020..0xE007F
}
