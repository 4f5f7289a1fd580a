package unnamed

/** listOf under the name the "wow" home uses: one error as the failure callbacks' list. */
fun <T> failureOf(error: T): List<T> = listOf(error)
