package unnamed

import kotlinx.serialization.Serializable

/** Body of awards/rewardactivation: the reward the customer activates. */
@Serializable
data class RewardActivationRequest(
    val documentNumber: String = "",
    val rewardId: String = ""
)
