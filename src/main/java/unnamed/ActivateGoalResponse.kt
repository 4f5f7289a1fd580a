package unnamed

import kotlinx.serialization.Serializable

/** Response of awards/activategoal. */
@Serializable
data class ActivateGoalResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: AwardsValue? = null
)
