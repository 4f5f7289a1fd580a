package unnamed

import kotlinx.serialization.Serializable

/** A club event (a promotion the customer can join) and whether the customer joined it. */
@Serializable
data class ClubEvent(
    val eventId: String = "",
    val name: String = "",
    val active: Boolean = false
)
