package unnamed

import kotlinx.serialization.Serializable

/** Body of myDiscount/activeEvent: the customer joins an event. */
@Serializable
data class ActiveEventRequest(
    val documentNumber: String = "",
    val eventId: String = ""
)
