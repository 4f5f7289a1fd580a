package unnamed

import kotlinx.serialization.Serializable

/** Reply of creating a wish list. */
@Serializable
data class AddWishListResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: WishListData? = null
)
