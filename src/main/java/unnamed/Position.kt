package unnamed

import kotlinx.serialization.Serializable

/** A device location, sent to ask for the stores near it. */
@Serializable
data class Position(
    val latitude: Double,
    val longitude: Double
)
