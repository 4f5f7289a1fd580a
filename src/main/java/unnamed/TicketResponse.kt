package unnamed

import kotlinx.serialization.Serializable

/** A turn taken: its id and the number shown to the user. */
@Serializable
data class TicketResponse(
    val ticketId: String = "",
    val number: String = "",
    val siteId: String = "",
    val siteName: String = "",
    val lineId: String = "",
    val lineName: String = "",
    val status: String = ""
)
