package unnamed

import kotlinx.serialization.Serializable

/** Answer of the take-a-turn call. */
@Serializable
data class CreateTicketResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: TicketResponse? = null
)
