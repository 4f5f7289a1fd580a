package unnamed

import kotlinx.serialization.Serializable

/** Reply of the wish list items endpoint: its products, or the errors. */
@Serializable
data class WishListResponse(
    val errors: List<ServiceError> = emptyList(),
    val products: List<WishListProduct>? = null
)
