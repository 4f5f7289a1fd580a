package unnamed

/** The address of a pickup store, as the order form's shipping data takes it. */
data class StoreAddress(
    val geoCoordinates: List<Double>?,
    val complement: String?,
    val neighborhood: String?,
    val country: String?,
    val state: String?,
    val number: String?,
    val street: String?,
    val postalCode: String?,
    val city: String?,
    val addressType: String?
)
