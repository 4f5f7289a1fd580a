package unnamed

import kotlinx.serialization.Serializable

/** Answer of the ticket-status call. */
@Serializable
data class TicketStatusResponse(
    val errors: List<ServiceError> = emptyList(),
    val result: TicketStatus? = null
)
