package unnamed

/** HttpClientProvider under another name (NetworkClient().httpClient). */
typealias NetworkClient = HttpClientProvider
