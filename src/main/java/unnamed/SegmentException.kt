package unnamed

/**
 * Failure of the brand-segment request, carried in Result.failure to onSegmentResult: the
 * service's errors when it answered with some (null when there was no request, e.g. no tokens).
 */
class SegmentException(
    message: String?,
    val errors: List<ServiceError>?
) : Exception(message ?: errors?.firstOrNull()?.message ?: "No se pudo consultar el segmento")
