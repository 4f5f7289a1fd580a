package unnamed

/** CacheFetcher under another name. */
typealias CacheResponseHandler = CacheFetcher
