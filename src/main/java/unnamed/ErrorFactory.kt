package unnamed

/** The error list handed to a failure callback, from a single error (listOf). */
object ErrorFactory {
    fun create(error: ServiceError): List<ServiceError> = listOf(error)
}
