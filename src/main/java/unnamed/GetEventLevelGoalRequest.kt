package unnamed

import kotlinx.serialization.Serializable

/** Body of geteventlevelgoal: the customer and the event whose level goal is read. */
@Serializable
data class GetEventLevelGoalRequest(
    val documentNumber: String = "",
    val eventId: String = ""
)
