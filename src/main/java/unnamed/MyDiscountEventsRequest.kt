package unnamed

import kotlinx.serialization.Serializable

/** Body of myDiscount/events (and of getdiscounts for the new events): the customer whose events are listed. */
@Serializable
data class MyDiscountEventsRequest(
    val documentType: String = "",
    val documentNumber: String = ""
)
