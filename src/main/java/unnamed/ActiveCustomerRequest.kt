package unnamed

import kotlinx.serialization.Serializable

/** Body of myDiscount/activeCustomer: the customer to activate in the club. */
@Serializable
data class ActiveCustomerRequest(
    val documentType: String = "",
    val documentNumber: String = ""
)
