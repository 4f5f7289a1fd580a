package unnamed

import kotlinx.serialization.Serializable

/** A new address as the add-address screen builds it (the add screen's AddressRequest). */
@Serializable
data class NewAddressRequest(
    val fullName: String = "",
    val address: String = "",
    val country: String = "",
    val city: String = "",
    val complement: String = "",
    val geoCoordinates: List<Double> = emptyList(),
    val postalCode: String? = null,
    val neighborhood: String = "",
    val addressName: String = ""
)
