package unnamed

import kotlinx.serialization.Serializable

/** Response of myDiscount/InactiveEvent. */
@Serializable
data class InactiveEventResponse(
    val errors: List<ServiceError> = emptyList(),
    val result: InactiveEventResult? = null
)
