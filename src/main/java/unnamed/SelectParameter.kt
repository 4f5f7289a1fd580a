package unnamed

import kotlinx.serialization.Serializable

/** The awards programme's parameters: its name, the goals a customer may hold and whether it is open. */
@Serializable
data class SelectParameter(
    val programName: String = "",
    val maxActiveGoals: Int = 0,
    val enabled: Boolean = false
)
