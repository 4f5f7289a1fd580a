package unnamed

import kotlinx.serialization.Serializable

/** An awards reward: what it gives, whether it was earned and whether it was activated. */
@Serializable
data class Reward(
    val rewardId: String = "",
    val description: String = "",
    val earned: Boolean = false,
    val active: Boolean = false
)
