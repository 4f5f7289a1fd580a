package unnamed

/** HttpClientProvider under the name the repositories' handlers use. */
typealias ApiClient = HttpClientProvider
