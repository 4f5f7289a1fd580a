package unnamed

import kotlinx.serialization.Serializable

/** Reply of removing a product from the favourites list. */
@Serializable
data class DeleteProductFavoriteListResult(
    val errors: List<ServiceError> = emptyList(),
    val data: DeleteProductFavoriteListResponse? = null
)
