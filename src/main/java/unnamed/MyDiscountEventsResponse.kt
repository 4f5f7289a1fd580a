package unnamed

import kotlinx.serialization.Serializable

/** Response of myDiscount/events. */
@Serializable
data class MyDiscountEventsResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Events? = null
)
