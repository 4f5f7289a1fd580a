package unnamed

import kotlinx.serialization.Serializable

/** Reply of the smart wish list: the suggested product ids, or the errors. */
@Serializable
data class SmartWishListResponse(
    val errors: List<ServiceError> = emptyList(),
    val items: List<String>? = null
)
