package unnamed

import kotlinx.serialization.Serializable

/** The coverage asked with a session update: the country and the place of the chosen store. */
@Serializable
data class CoverageRequest(val country: CountryParam, val location: LocationQuery)
