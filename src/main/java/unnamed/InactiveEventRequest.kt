package unnamed

import kotlinx.serialization.Serializable

/** Body of myDiscount/InactiveEvent: the customer leaves an event. */
@Serializable
data class InactiveEventRequest(
    val documentNumber: String = "",
    val eventId: String = ""
)
