package unnamed

import java.util.Locale

/** The two-level search path of a split category path: "a/b" from its first two parts, in lower case. */
fun List<String>.joinLast(): String = "${this[0].lowercase(Locale.ROOT)}/${this[1].lowercase(Locale.ROOT)}"
