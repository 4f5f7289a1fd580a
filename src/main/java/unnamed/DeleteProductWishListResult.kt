package unnamed

import kotlinx.serialization.Serializable

/** Reply of removing a product from a wish list. */
@Serializable
data class DeleteProductWishListResult(
    val errors: List<ServiceError> = emptyList(),
    val data: DeleteProductWishListResponse? = null
)
