package unnamed

import kotlinx.serialization.Serializable

/** One page of the user's wish lists. */
@Serializable
data class WishList(
    val currentPage: Int = 0,
    val totalPages: Int = 0,
    val items: List<GetList> = emptyList()
)
