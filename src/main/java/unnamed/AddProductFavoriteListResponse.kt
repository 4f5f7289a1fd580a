package unnamed

import kotlinx.serialization.Serializable

/** Reply of adding products to the favourites list. */
@Serializable
data class AddProductFavoriteListResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: AddProductFavoriteListData? = null
)
