package unnamed

import kotlinx.serialization.Serializable

/** An address to geocode (city, street, partner), and the status the geocoding returns for it. */
@Serializable
data class GeoAddress(
    val city: String = "",
    val street: String = "",
    val partner: String = "",
    val statusCode: Int = 0,
    val statusMessage: String? = null
)
