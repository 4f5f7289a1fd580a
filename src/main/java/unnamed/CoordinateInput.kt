package unnamed

import kotlinx.serialization.Serializable

/** Where a session update places the user: the neighbourhood and the "lat,long" coordinates. */
@Serializable
data class CoordinateInput(val neighborhood: CoordinateQuery, val coordinates: GeoCoordinatesParam)
