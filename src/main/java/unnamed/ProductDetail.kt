package unnamed

import kotlinx.serialization.Serializable

/** Detail of one product (product page). */
@Serializable
data class ProductDetail(
    val productId: String = "",
    val itemId: String = "",
    val name: String = "",
    val brand: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val images: List<String> = emptyList(),
    val categoryIds: List<String> = emptyList(),
    val price: Double? = null,
    val offerPrice: Double? = null
)
