package unnamed

import kotlinx.serialization.Serializable

/** Body of the status and cancel requests: the partner and the ticket. */
@Serializable
data class TicketIdRequest(
    val partnerId: String = "",
    val ticketId: String = ""
)
