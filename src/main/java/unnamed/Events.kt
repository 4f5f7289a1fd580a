package unnamed

import kotlinx.serialization.Serializable

/** The club events of a customer. */
@Serializable
data class Events(
    val events: List<ClubEvent> = emptyList()
)
