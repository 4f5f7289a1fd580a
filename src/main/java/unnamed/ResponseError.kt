package unnamed

/** ServiceError under the name some profile handlers use. */
typealias ResponseError = ServiceError
