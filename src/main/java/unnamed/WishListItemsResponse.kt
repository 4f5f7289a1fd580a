package unnamed

import kotlinx.serialization.Serializable

/** Reply of the wish list items (GraphQL) endpoint. */
@Serializable
data class WishListItemsResponse(
    val errors: List<ServiceError> = emptyList(),
    val items: List<com.syverio.appcompania.models.fashion.WishListItem>? = null
)
