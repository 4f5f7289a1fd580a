package unnamed

import kotlinx.serialization.Serializable

/** The user's orders still in progress. */
@Serializable
data class OpenOrders(
    val orders: List<Order> = emptyList()
)
