package unnamed

import kotlinx.serialization.Serializable

/** The state of a turn: WAITING, CALLED (with the cash register), FINISHED or CANCELLED. */
@Serializable
data class TicketStatus(
    val ticketId: String = "",
    val number: String = "",
    val status: String = "",
    val position: Int = 0,
    val cashNumber: String? = null
)
