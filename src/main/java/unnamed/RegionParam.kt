package unnamed

import kotlinx.serialization.Serializable

/** The region of a session-token update (a city for home delivery, a country for store pickup). */
@Serializable
data class RegionParam(val region: String)
