package unnamed

import kotlinx.serialization.Serializable

/** The country of a coverage request (its code, e.g. "COL"). */
@Serializable
data class CountryParam(val country: String)
