package unnamed

import kotlinx.serialization.Serializable

/** Response of getdiscounts read as the new events: the coupons grouped. */
@Serializable
data class NewEventsResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: NewEvents? = null
)
