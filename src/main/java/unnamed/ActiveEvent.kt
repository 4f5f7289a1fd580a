package unnamed

import kotlinx.serialization.Serializable

/** An event as the customer holds it after a change. */
@Serializable
data class ActiveEvent(
    val eventId: String = "",
    val active: Boolean = false
)
