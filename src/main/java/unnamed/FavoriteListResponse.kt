package unnamed

import kotlinx.serialization.Serializable

/** Reply of the favourites endpoint. */
@Serializable
data class FavoriteListResponse(
    val errors: List<ServiceError> = emptyList(),
    val favorites: FavoriteList? = null
)
