package unnamed

import kotlinx.serialization.Serializable

/** Response of myDiscount/activeEvent. */
@Serializable
data class ActiveEventResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: ActiveEvent? = null
)
