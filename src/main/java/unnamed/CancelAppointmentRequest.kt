package unnamed

import kotlinx.serialization.Serializable

/** Body of the cancellation of an appointment. */
@Serializable
data class CancelAppointmentRequest(
    val appointmentId: String = "",
    val documentNumber: String = ""
)
