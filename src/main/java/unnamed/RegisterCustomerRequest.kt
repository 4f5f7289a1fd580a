package unnamed

import kotlinx.serialization.Serializable

/** Body of myDiscount/registerCustomer: the customer who joins the discount club. */
@Serializable
data class RegisterCustomerRequest(
    val documentType: String = "",
    val documentNumber: String = "",
    val email: String = ""
)
