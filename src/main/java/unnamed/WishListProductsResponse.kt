package unnamed

import kotlinx.serialization.Serializable

/** Reply of the wish list products endpoints: a page of a list (wishListProducts; products is the same page under the name the smart list reads) or the items of a list (data). */
@Serializable
data class WishListProductsResponse(
    val errors: List<ServiceError> = emptyList(),
    val wishListProducts: WishListProducts? = null,
    val data: List<WishListProduct>? = null
) {
    @kotlinx.serialization.Transient
    val products: WishListProducts? = wishListProducts
}
