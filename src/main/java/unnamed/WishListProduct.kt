package unnamed

import kotlinx.serialization.Serializable

/** A product saved in a wish list. */
@Serializable
data class WishListProduct(
    val productId: String = "",
    val sku: String = "",
    val name: String = "",
    val image: String? = null,
    val price: Double? = null,
    val quantity: Int = 1
)
