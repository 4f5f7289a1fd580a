package unnamed

import kotlinx.serialization.Serializable

/** Response of awards/rewardactivation. */
@Serializable
data class RewardActivationResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: AwardsValue? = null
)
