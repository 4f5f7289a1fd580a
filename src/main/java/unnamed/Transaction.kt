package unnamed

/** HttpClientProvider under another name (Transaction().client). */
typealias Transaction = HttpClientProvider
