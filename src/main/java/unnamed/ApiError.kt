package unnamed

/** An error item of a catalog reply; the same shape as ServiceError. */
typealias ApiError = ServiceError
