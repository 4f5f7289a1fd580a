package unnamed

/** Builds the error lists that failure callbacks take. */
object ErrorFactory {
    fun create(error: ServiceError): List<ServiceError> = listOf(error)

    fun createError(code: String?, message: String?): List<ServiceError> = listOf(ServiceError(code, message))
}
