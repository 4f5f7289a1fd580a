package unnamed

/** The pickup store of an order form, as the delivery-method screens keep it. */
data class StoreModel(
    val geoCoordinates: List<Double>? = null,
    val complement: String? = null,
    val neighborhood: String? = null,
    val country: String? = null,
    val state: String? = null,
    val number: String? = null,
    val street: String? = null,
    val postalCode: String? = null,
    val city: String? = null,
    val addressType: String? = null
)
