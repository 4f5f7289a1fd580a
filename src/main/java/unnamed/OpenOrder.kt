package unnamed

/** OpenOrders under another name. */
typealias OpenOrder = OpenOrders
