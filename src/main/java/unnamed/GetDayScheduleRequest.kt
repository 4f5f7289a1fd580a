package unnamed

import kotlinx.serialization.Serializable

/** Body of the day-schedule request. */
@Serializable
data class GetDayScheduleRequest(
    val siteId: String = "",
    val lineId: String = "",
    val date: String = ""
)
