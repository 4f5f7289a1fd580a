package unnamed

import kotlinx.serialization.Serializable

/** A club customer and whether it is active. */
@Serializable
data class ActiveCustomer(
    val customerId: String = "",
    val active: Boolean = false
)
