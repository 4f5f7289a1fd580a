package unnamed

/** CartResult under the name the cart failure callbacks use: CartError(code, errors). */
typealias CartError = CartResult
