package unnamed

/** A request the service answered with a server error. */
class ServerException(message: String? = null) : Exception(message)
