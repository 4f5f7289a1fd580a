package unnamed

import kotlinx.serialization.Serializable

/** A response of data plus the errors the service reported with it. */
@Serializable
data class ServiceResult<T>(
    val data: T,
    val errors: List<ServiceError>? = null
) {
    /** The reported errors, or null when there are none. */
    fun resolveError(): List<ServiceError>? = errors?.takeIf { it.isNotEmpty() }
}
