package unnamed

import kotlinx.serialization.Serializable

/** A product's short info: name, price and seller. */
@Serializable
data class ProductShortInfo(
    val plu: String = "",
    val name: String = "",
    val price: Double = 0.0,
    val sellerId: Int = 0,
    val availableQuantity: Int = 0
)
