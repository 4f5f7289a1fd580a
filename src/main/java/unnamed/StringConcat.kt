package unnamed

/** Joins texts as they are given, e.g. join(firstName, " ", lastName). */
object StringConcat {
    fun join(vararg parts: String?): String = parts.joinToString("")
}
