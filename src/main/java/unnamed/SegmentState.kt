package unnamed

/** The user's brand segment as the lobby shows it: asked for, loaded, or failed. */
sealed class SegmentState {
    /** The segment, once it is known. */
    open val segment: SegmentData? = null

    object Loading : SegmentState()

    /** The segment the lobby header shows (null when the service knew none). */
    data class Loaded(override val segment: SegmentData?) : SegmentState()

    /** The full response of getbrandsegment. */
    data class Success(val response: SegmentResponse) : SegmentState() {
        override val segment: SegmentData? get() = response.data
    }

    class Error : SegmentState()
}
