package unnamed

/** The getdiscounts request values (three strings, the last the request id) as the discount home names them. */
typealias DiscountHeaders = GetDiscountsRequest
