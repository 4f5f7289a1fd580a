package unnamed

import kotlinx.serialization.Serializable

/** Body of the request that removes a product from a wish list. */
@Serializable
data class DeleteProductRequest(
    val listId: String = "",
    val productId: String = ""
)
