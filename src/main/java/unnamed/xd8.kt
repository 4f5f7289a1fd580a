package unnamed

/** kotlin.text's trim and split under their obfuscated names (xd8.a0 = trim, xd8.Q = split). */
object xd8 {
    fun a0(cs: CharSequence): CharSequence = cs.trim()

    fun Q(s: CharSequence, delimiters: CharArray): List<String> = s.split(*delimiters)
}
