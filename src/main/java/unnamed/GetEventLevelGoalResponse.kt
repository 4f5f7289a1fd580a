package unnamed

import kotlinx.serialization.Serializable

/** Response of geteventlevelgoal. */
@Serializable
data class GetEventLevelGoalResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: EventLevelGoal? = null
)
