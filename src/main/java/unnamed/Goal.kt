package unnamed

import kotlinx.serialization.Serializable

/** An awards goal: what to reach, the progress made and whether the customer activated it. */
@Serializable
data class Goal(
    val goalId: String = "",
    val description: String = "",
    val target: Long = 0,
    val progress: Long = 0,
    val active: Boolean = false
)
