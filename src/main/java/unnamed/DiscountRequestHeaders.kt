package unnamed

/** The discount list request under the name the lobby builds it by. */
typealias DiscountRequestHeaders = GetDiscountsRequest
