package unnamed

import kotlinx.serialization.Serializable

/** The brand segment the user belongs to. */
@Serializable
data class SegmentData(
    val segment: String? = null
) {
    /** The segment's name, as the lobby header matches it. */
    val segmentName: String? get() = segment
}
