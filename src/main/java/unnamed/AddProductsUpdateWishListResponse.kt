package unnamed

import kotlinx.serialization.Serializable

/** Reply of adding products by updating a wish list. */
@Serializable
data class AddProductsUpdateWishListResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: UpdateWishListData? = null
)
