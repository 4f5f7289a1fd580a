package unnamed

import kotlinx.serialization.Serializable

/** A step of an order's delivery tracking: what happened and when. */
@Serializable
data class TrackingEvent(
    val description: String? = null,
    val date: String? = null
)
