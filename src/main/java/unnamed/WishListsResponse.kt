package unnamed

import kotlinx.serialization.Serializable

/** Reply of the wish lists endpoint: the page under "data", or the errors. */
@Serializable
data class WishListsResponse(
    val errors: List<ServiceError> = emptyList(),
    @kotlinx.serialization.SerialName("data")
    val response: WishList? = null
) {
    /** The page of lists, under the name the cached-state call reads. */
    @kotlinx.serialization.Transient
    val wishList: WishList? = response
}
