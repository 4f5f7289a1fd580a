package unnamed

import kotlinx.serialization.Serializable

/** The country part of a sale-channel request. */
@Serializable
data class DeliveryMethodsCountry(
    val country: String = ""
)
