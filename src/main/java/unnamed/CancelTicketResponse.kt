package unnamed

import kotlinx.serialization.Serializable

/** Answer of the cancel-ticket call. */
@Serializable
data class CancelTicketResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Boolean? = null
)
