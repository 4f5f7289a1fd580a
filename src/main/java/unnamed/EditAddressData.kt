package unnamed

/** An address changed in the edit screen (the edit screen's UpdateAddressData); id is the address's id. */
data class EditAddressData(
    val id: String? = null,
    val fullName: String = "",
    val email: String = "",
    val address: String = "",
    val country: String = "",
    val city: String = "",
    val complement: String = "",
    val geoCoordinates: List<Double> = emptyList(),
    val postalCode: String? = null,
    val neighborhood: String = "",
    val addressName: String = ""
)
