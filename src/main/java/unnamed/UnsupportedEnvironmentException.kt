package unnamed

/** Thrown when a repository has no service URL for the environment it is given. */
class UnsupportedEnvironmentException(message: String = "Unsupported environment") : IllegalStateException(message)
