package unnamed

/** Supplies the Ktor client of a request (ClientHolder.of(Unit).client). */
typealias ClientHolder = HttpClientProvider
