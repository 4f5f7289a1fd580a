package unnamed

/** HttpClientProvider under the name some repositories use (ClientProvider.provide(Unit).client). */
typealias ClientProvider = HttpClientProvider
