package unnamed

import kotlinx.serialization.Serializable

/**
 * One variant (SKU) of a fashion product: its colour, the size group it belongs to, its title and
 * subtitle, its images and the sellers that sell it (price, stock, promises, installments).
 */
@Serializable
data class ProductVariant(
    val skuId: String = "",
    val title: String? = null,
    val subtitle: String? = null,
    val color: String? = null,
    val images: List<String>? = null,
    val sellers: List<Seller>? = null
) {
    val id: String get() = skuId
}
