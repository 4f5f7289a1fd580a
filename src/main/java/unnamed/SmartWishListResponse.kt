package unnamed

import kotlinx.serialization.Serializable

/** Reply of the smart wish list: the suggested product ids, or the errors. */
@Serializable
data class SmartWishListResponse(
    val errors: List<ServiceError> = emptyList(),
    val items: List<String>? = null
) {
    /** The suggested product ids, under the name the response handler reads. */
    @kotlinx.serialization.Transient
    val data: List<String>? = items
}
