package unnamed

import kotlinx.serialization.Serializable

/** Reply of the catalog departments endpoint. */
@Serializable
data class DepartmentsResponse(
    val errors: List<ServiceError> = emptyList(),
    val departments: List<Department2>? = null
)
