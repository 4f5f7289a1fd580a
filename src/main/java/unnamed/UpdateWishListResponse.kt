package unnamed

import kotlinx.serialization.Serializable

/** Reply of a wish list update: the list as it now stands, or the errors. */
@Serializable
data class UpdateWishListResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: WishListUpdate? = null
)
