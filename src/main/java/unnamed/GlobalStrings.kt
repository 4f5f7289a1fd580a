package unnamed

/** Checks on texts shown to the user. */
object GlobalStrings {
    /** Whether a message has something to show. */
    fun validate(value: String?): Boolean = !value.isNullOrBlank()
}
