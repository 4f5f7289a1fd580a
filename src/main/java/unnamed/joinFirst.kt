package unnamed

import java.util.Locale

/** The one-level search path of a split category path: its first part, in lower case. */
fun List<String>.joinFirst(): String = this[0].lowercase(Locale.ROOT)
