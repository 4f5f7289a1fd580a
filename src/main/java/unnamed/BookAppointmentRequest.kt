package unnamed

import kotlinx.serialization.Serializable

/** Body of the booking of an appointment's turn. */
@Serializable
data class BookAppointmentRequest(
    val appointmentId: String = "",
    val siteId: String = "",
    val documentNumber: String = ""
)
