package unnamed

import kotlinx.serialization.Serializable

/** Reply of the catalog menu endpoint. */
@Serializable
data class MenuResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: List<MenuItem> = emptyList()
)
