package unnamed

/** HttpClientProvider under the name some repositories use (ClientProvider().client). */
typealias ClientProvider = HttpClientProvider
