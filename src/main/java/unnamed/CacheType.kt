package unnamed

/** The cached endpoint of a request; the same constants as OrderType. */
typealias CacheType = OrderType
