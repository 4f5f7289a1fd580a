package unnamed

import kotlinx.serialization.Serializable

/** An event the customer left. */
@Serializable
data class InactiveEventResult(
    val eventId: String = "",
    val active: Boolean = false
)
