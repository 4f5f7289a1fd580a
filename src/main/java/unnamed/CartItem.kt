package unnamed

import kotlinx.serialization.Serializable

/** A line of the cart the backend keeps: the product, its seller, quantity and prices. */
@Serializable
data class CartItem(
    val itemId: String = "",
    val sellerId: String = "",
    val quantity: Int = 0,
    val plu: String? = null,
    val name: String? = null,
    val imageUrl: String? = null,
    val price: Double? = null,
    val listPrice: Double? = null
)
