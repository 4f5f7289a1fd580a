package unnamed

/** A service error as the discount home reports a request it could not make: ServiceError. */
typealias ServerError = ServiceError
