package unnamed

import kotlinx.serialization.Serializable

/** The turn booked for an appointment. */
@Serializable
data class BookAppointmentResult(
    val ticketId: String = "",
    val number: String = "",
    val status: String = ""
)
