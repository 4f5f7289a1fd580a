package unnamed

/** OrderFormResponse under another name. */
typealias AssociateOrderFormResponse = OrderFormResponse
