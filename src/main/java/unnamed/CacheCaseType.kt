package unnamed

/** OrderType under another name. */
typealias CacheCaseType = OrderType
