package unnamed

import kotlinx.serialization.Serializable

/** Answer of movementsquery. */
@Serializable
data class MovementsResponse(
    val data: Movements? = null,
    val errors: List<ServiceError> = emptyList()
)
