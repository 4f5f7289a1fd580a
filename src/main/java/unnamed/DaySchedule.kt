package unnamed

import kotlinx.serialization.Serializable

/** An hour of a site's day and whether appointments can still be had at it. */
@Serializable
data class DaySchedule(
    val hour: String = "",
    val available: Boolean = false
)
