package unnamed

import kotlinx.serialization.Serializable

/** How an order travels: its shipping, with the tracking steps. */
@Serializable
data class OrderShipment(
    val shipping: OrderShipping? = null
)
