package unnamed

import kotlinx.serialization.Serializable

/** The club registration of a customer. */
@Serializable
data class RegisterCustomerResult(
    val customerId: String = "",
    val registered: Boolean = false
)
