package unnamed

/** Thrown for an Environment a service has no URL for. */
class UnsupportedEnvironmentException : Exception("Unsupported environment")
