package unnamed

import kotlinx.serialization.Serializable

/** Result of deleting a wish list. */
@Serializable
data class DeleteWishListResponse(
    val id: String = "",
    val deleted: Boolean = false
)
