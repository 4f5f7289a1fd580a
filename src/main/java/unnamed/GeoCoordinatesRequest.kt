package unnamed

import kotlinx.serialization.Serializable

/**
 * A coverage-and-coordinates lookup (checkaddresscoverage) as the delivery-method screens build
 * it: the city, the street (or postal code) and the partner, each Base64-encoded.
 */
@Serializable
data class GeoCoordinatesRequest(
    val city: String = "",
    val postalCode: String = "",
    val country: String = ""
)
