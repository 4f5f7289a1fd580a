package unnamed

import kotlinx.serialization.Serializable

/** Body of awards/activategoal: the goal the customer activates. */
@Serializable
data class ActivateGoalRequest(
    val documentNumber: String = "",
    val goalId: String = ""
)
