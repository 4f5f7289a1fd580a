package unnamed

import kotlinx.serialization.Serializable

/** A turn appointment of the day: where and when, and once booked its ticket and state. */
@Serializable
data class Appointment(
    val id: String = "",
    val date: String = "",
    val hour: String = "",
    val siteId: String = "",
    val siteName: String = "",
    val lineId: String = "",
    val lineName: String = "",
    val documentNumber: String = "",
    val ticketId: String = "",
    val number: String = "",
    val cashNumber: String = "",
    val status: String = ""
)
