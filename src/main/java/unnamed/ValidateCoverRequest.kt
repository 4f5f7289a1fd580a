package unnamed

import kotlinx.serialization.Serializable

/** Body of the store coverage check: the device's position. */
@Serializable
data class ValidateCoverRequest(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
)
