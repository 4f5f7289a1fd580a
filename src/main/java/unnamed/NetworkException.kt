package unnamed

/** A request that did not reach the service (no connection). */
class NetworkException(message: String? = null) : Exception(message)
