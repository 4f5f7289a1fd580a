package unnamed

import kotlinx.serialization.Serializable

/** A page of products of a search or category, with the total found. */
@Serializable
data class CategoryProducts(
    val products: List<Product> = emptyList(),
    val total: Int = 0,
    val facets: List<Facet> = emptyList()
) {
    /** total under the name the product list's handlers read. */
    val totalCount: Int? get() = total
}
