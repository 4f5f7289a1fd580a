package unnamed

import kotlinx.serialization.Serializable

/** A product of an order: name, quantity and price. */
@Serializable
data class OrderProduct(
    val name: String? = null,
    val quantity: Int = 0,
    val price: Double? = null
)
