package unnamed

import kotlinx.serialization.Serializable

/** One SKU of an item (size and colour where the product has them) and the sellers that sell it. */
@Serializable
data class ProductSku(
    val id: String = "",
    val itemId: String = "",
    val size: String? = null,
    val color: String? = null,
    val sellers: List<Seller>? = null
)
