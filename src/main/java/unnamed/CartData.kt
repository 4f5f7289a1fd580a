package unnamed

/** CartResponse under the name the cart result handlers use. */
typealias CartData = CartResponse
