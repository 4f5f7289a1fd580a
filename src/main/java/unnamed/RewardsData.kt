package unnamed

import kotlinx.serialization.Serializable

/** The rewards of a rewards query. */
@Serializable
data class RewardsData(
    val rewards: List<Reward>? = null
)
