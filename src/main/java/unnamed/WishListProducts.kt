package unnamed

import kotlinx.serialization.Serializable

/** A page of the products of a wish list. */
@Serializable
data class WishListProducts(
    val id: String = "",
    val name: String = "",
    val currentPage: Int = 0,
    val totalPages: Int = 0,
    val products: List<Product> = emptyList()
)
