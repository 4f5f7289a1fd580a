package unnamed

import kotlinx.serialization.Serializable

/** The postal-code part of a sale-channel request. */
@Serializable
data class PostalCodeCountry(
    val postalCode: String = ""
)
