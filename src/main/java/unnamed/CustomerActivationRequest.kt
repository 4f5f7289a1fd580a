package unnamed

import kotlinx.serialization.Serializable

/** Body of awards/customeractivation: the customer who joins the awards programme. */
@Serializable
data class CustomerActivationRequest(
    val documentType: String = "",
    val documentNumber: String = ""
)
