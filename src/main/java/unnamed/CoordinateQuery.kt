package unnamed

import kotlinx.serialization.Serializable

/** The neighbourhood a session update names. */
@Serializable
data class CoordinateQuery(val neighborhood: String)
