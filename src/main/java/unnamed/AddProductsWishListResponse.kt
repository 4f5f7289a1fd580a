package unnamed

import kotlinx.serialization.Serializable

/** Reply of adding products to a wish list. */
@Serializable
data class AddProductsWishListResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: ProductsWishListData? = null
)
