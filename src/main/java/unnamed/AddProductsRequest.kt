package unnamed

import kotlinx.serialization.Serializable

/** Body of the requests that add products to a list (wish list or favourites). */
@Serializable
data class AddProductsRequest(
    val listId: String = "",
    val shopperId: String? = null,
    val products: List<String> = emptyList()
)
