package unnamed

/** A home-delivery address as the shopping header saves it (UpdateAddressParams turns it into the request). */
data class UpdateAddressData(
    val addressId: String,
    val receiverName: String,
    val country: String,
    val state: String,
    val city: String,
    val number: String,
    val neighborhood: String,
    val geoCoordinates: List<Double>,
    val street: String,
    val complement: String,
    val addressType: String
)
