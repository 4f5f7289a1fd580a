package unnamed

/** kotlin.text's trimming under the names the custom views use. */
object StringUtils2 {
    fun trim(text: CharSequence): CharSequence = text.trim()
    fun trimStart(text: CharSequence): CharSequence = text.trimStart()
    fun trimEnd(text: CharSequence): CharSequence = text.trimEnd()
}
