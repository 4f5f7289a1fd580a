package unnamed

/** OrderFormRequest under the name the cart repository uses. */
typealias RequestOrderFormLocal = OrderFormRequest
