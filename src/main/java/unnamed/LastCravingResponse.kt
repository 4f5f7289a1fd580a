package unnamed

import kotlinx.serialization.Serializable

/** Reply of the last-craving endpoint. */
@Serializable
data class LastCravingResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: LastCraving? = null
)
