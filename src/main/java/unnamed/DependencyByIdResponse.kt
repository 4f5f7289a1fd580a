package unnamed

import kotlinx.serialization.Serializable

/** Response of the store by id: dependency, or errors with the status code. */
@Serializable
data class DependencyByIdResponse(
    val errors: List<ServiceError> = emptyList(),
    val dependency: DependencyById? = null,
    val statusCode: Int = 200
)
