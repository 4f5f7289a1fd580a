package unnamed

import kotlinx.serialization.Serializable

/** Result of removing a product from a wish list. */
@Serializable
data class DeleteProductWishListResponse(
    val listId: String = "",
    val productId: String = "",
    val productsQuantity: Int = 0
)
