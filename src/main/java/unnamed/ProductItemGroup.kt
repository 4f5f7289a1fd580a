package unnamed

import kotlinx.serialization.Serializable

/** A group of a product's items as the product page lists them. */
@Serializable
data class ProductItemGroup(
    val items: List<ProductItem>? = null
)
