package unnamed

import kotlinx.serialization.Serializable

/** A page of products of a text search. */
@Serializable
data class ProductSearchResult(
    val products: List<Product> = emptyList(),
    val total: Int = 0,
    val page: Int = 0
)
