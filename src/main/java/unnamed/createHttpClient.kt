package unnamed

/** A provider holding a new Ktor client. */
fun createHttpClient(): HttpClientProvider = HttpClientProvider()
