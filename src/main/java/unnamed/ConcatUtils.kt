package unnamed

/** Joins its parts as they are, with no separator of its own. */
object ConcatUtils {
    fun concat(vararg parts: String): String = parts.joinToString("")
}
