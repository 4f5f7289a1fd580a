package unnamed

import kotlinx.serialization.Serializable

/** The place of a coverage request: "latitude,longitude", or "" when unknown. */
@Serializable
data class LocationQuery(val latLong: String)
