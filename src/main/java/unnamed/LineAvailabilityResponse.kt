package unnamed

import kotlinx.serialization.Serializable

/** Answer of the line-availability call in its wrapped form: the lines under data. */
@Serializable
data class LineAvailabilityResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Data? = null
) {
    @Serializable
    data class Data(val lines: List<LineAvailability>? = null)
}
