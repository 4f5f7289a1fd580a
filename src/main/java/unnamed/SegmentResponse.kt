package unnamed

import kotlinx.serialization.Serializable

/** Response of getbrandsegment: the segment or errors. */
@Serializable
data class SegmentResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: SegmentData = SegmentData()
)
