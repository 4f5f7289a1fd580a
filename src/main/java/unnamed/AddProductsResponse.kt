package unnamed

import kotlinx.serialization.Serializable

/** Result of adding products to a list: the list and how many products it now holds. */
@Serializable
data class AddProductsResponse(
    val listId: String = "",
    val added: List<String> = emptyList(),
    val productsQuantity: Int = 0
)
