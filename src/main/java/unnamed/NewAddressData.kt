package unnamed

/** A store-pickup address as the shopping header adds it to the customer. */
data class NewAddressData(
    val receiverName: String?,
    val complement: String?,
    val neighborhood: String?,
    val country: String?,
    val state: String?,
    val number: String?,
    val street: String?,
    val geoCoordinates: List<Double>?,
    val postalCode: String?,
    val city: String?,
    val addressType: String?
)
