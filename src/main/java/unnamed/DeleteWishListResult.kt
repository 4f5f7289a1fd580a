package unnamed

import kotlinx.serialization.Serializable

/** Reply of deleting a wish list. */
@Serializable
data class DeleteWishListResult(
    val errors: List<ServiceError> = emptyList(),
    val data: DeleteWishListResponse? = null
)
