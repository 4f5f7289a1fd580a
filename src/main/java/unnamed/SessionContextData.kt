package unnamed

import kotlinx.serialization.Serializable

/** The commerce context of a session-token update: the region and the delivery point's coordinates. */
@Serializable
data class SessionContextData(
    val context: RegionParam,
    val geoCoordinates: GeoCoordinatesParam
)
