package unnamed

import kotlinx.serialization.Serializable

/** Answer of the booking call. */
@Serializable
data class BookAppointmentResponseDto(
    val errors: List<ServiceError> = emptyList(),
    val data: BookAppointmentResult? = null
)
