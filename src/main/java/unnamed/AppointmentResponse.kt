package unnamed

import kotlinx.serialization.Serializable

/** Answer of the appointment-of-the-day call. */
@Serializable
data class AppointmentResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Appointment = Appointment()
)
