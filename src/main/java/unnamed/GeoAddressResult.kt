package unnamed

import kotlinx.serialization.Serializable

/** The coordinates of a geocoded address. */
@Serializable
data class GeoAddressResult(
    val coordinateX: String = "",
    val coordinateY: String = ""
)
