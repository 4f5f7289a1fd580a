package unnamed

import kotlinx.serialization.Serializable

/** The variants of a fashion product in one size ("NO_APLICA" when the product has no sizes). */
@Serializable
data class ProductSizeGroup(
    val size: String? = null,
    val items: List<ProductVariant>? = null
)
