package unnamed

/** The discount lists' cache configuration: CacheConfig under the name the discount home uses. */
typealias DiscountCache = CacheConfig
