package unnamed

/** Kotlin's isBlank under the name the repositories use. */
object StringUtils {
    fun isBlank(s: CharSequence?): Boolean = s.isNullOrBlank()
}
