package unnamed

import kotlinx.serialization.Serializable

/** Answer of the cancellation: statusCode 200 when it was cancelled. */
@Serializable
data class CancelAppointmentResponse(
    val errors: List<ServiceError> = emptyList(),
    val statusCode: Int = 0
)
