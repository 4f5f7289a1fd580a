package unnamed

import kotlinx.serialization.Serializable

/** The customer's level in an event: the goal to reach and the progress made. */
@Serializable
data class EventLevelGoal(
    val eventId: String = "",
    val level: Int = 0,
    val goal: Long = 0,
    val progress: Long = 0
)
