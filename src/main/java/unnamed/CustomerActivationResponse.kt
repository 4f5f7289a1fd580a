package unnamed

import kotlinx.serialization.Serializable

/** Response of awards/customeractivation. */
@Serializable
data class CustomerActivationResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: AwardsValue? = null
)
