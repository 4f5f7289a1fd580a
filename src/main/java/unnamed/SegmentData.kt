package unnamed

import kotlinx.serialization.Serializable

/** The brand segment the user belongs to. */
@Serializable
data class SegmentData(
    val segment: String? = null
)
