package unnamed

/** String checks of the repositories. */
object StringUtils {
    fun isBlank(value: CharSequence?): Boolean = value == null || value.isBlank()
}
