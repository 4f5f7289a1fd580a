package unnamed

import kotlinx.serialization.Serializable

/** Result of removing a product from the favourites list. */
@Serializable
data class DeleteProductFavoriteListResponse(
    val id: Int = 0,
    val deleted: Boolean = false
)
