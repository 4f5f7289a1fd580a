package unnamed

import kotlinx.serialization.Serializable

/** An order's shipping: the tracking steps so far. */
@Serializable
data class OrderShipping(
    val trackings: List<TrackingEvent>? = null
)
