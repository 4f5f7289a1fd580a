package unnamed

import kotlinx.serialization.Serializable

/** Response of myDiscount/events as the events callback decodes it. */
@Serializable
data class EventsResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Events? = null
)
