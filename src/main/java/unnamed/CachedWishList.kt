package unnamed

import kotlinx.serialization.Serializable

/** A page of wish lists and whether it came from the cache (a refresh of a page already shown). */
data class CachedWishList(
    val page: WishList,
    val isRefresh: Boolean
)
