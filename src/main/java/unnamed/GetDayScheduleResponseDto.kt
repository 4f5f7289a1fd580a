package unnamed

import kotlinx.serialization.Serializable

/** Answer of the day-schedule call. */
@Serializable
data class GetDayScheduleResponseDto(
    val errors: List<ServiceError> = emptyList(),
    val data: List<DaySchedule>? = null
)
