package unnamed

/** Thrown when a service has no path for the chosen Environment. */
class UnsupportedEnvironmentException : Exception("Ambiente no soportado")
