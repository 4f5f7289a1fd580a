package unnamed

import kotlinx.serialization.Serializable

/** A service line of a site and whether it takes turns now, with the people waiting in it. */
@Serializable
data class LineAvailability(
    val lineId: String = "",
    val name: String = "",
    val available: Boolean = false,
    val waiting: Int = 0
)
