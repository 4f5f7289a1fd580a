package unnamed

/** Thrown when a repository has no service URL (or path) for the environment it is given. */
class UnsupportedEnvironmentException(message: String = "Ambiente no soportado") : IllegalStateException(message)
