package unnamed

import kotlinx.serialization.Serializable

/** Reply of the filters endpoint. */
@Serializable
data class FiltersResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Filters? = null
)
