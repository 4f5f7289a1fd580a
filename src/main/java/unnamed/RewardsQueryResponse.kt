package unnamed

import kotlinx.serialization.Serializable

/** Response of awards/rewardsquery. */
@Serializable
data class RewardsQueryResponse(
    val status: Int = 0,
    val errors: List<ServiceError> = emptyList(),
    val data: RewardsData? = null
)
