package unnamed

/** OrderFormResponse under another name. */
typealias AssociateResponse = OrderFormResponse
