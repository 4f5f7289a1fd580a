package unnamed

import kotlinx.serialization.Serializable

/** Coordinates of a session-token update as "lat,lng" (empty when unknown). */
@Serializable
data class GeoCoordinatesParam(val geoCoordinates: String)
