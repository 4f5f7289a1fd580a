package unnamed

/** A review draft as it is kept: trimmed, its blank lines dropped. */
fun normalizeReview(draft: String): String =
    draft.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
