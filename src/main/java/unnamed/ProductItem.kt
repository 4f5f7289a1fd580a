package unnamed

import kotlinx.serialization.Serializable

/** One item (presentation) of a product: its images, its sellers and its SKUs. */
@Serializable
data class ProductItem(
    val itemId: String = "",
    val name: String? = null,
    val images: List<String>? = null,
    val sellers: List<Seller>? = null,
    val skus: List<ProductSku> = emptyList()
) {
    val id: String get() = itemId
}
