package unnamed

import kotlinx.serialization.Serializable

/** Body of the line-availability request: the partner and the site whose lines are asked for. */
@Serializable
data class LineRequest(
    val partnerId: String = "",
    val siteId: String = ""
)
