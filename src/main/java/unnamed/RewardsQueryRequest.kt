package unnamed

import kotlinx.serialization.Serializable

/** Body of awards/rewardsquery: the customer whose rewards are listed. */
@Serializable
data class RewardsQueryRequest(
    val documentNumber: String = ""
)
