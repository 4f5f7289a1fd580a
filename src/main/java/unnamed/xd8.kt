package unnamed

/** Kotlin's text functions under their short names: a0 = trim, Q = split. */
object xd8 {
    fun a0(cs: CharSequence): CharSequence = cs.trim()

    fun Q(s: CharSequence, delimiters: CharArray): List<String> = s.split(*delimiters)
}
