package unnamed

/** An address as the my-addresses screen sends it back when the user chooses it (with its coordinates). */
data class AddressPayload(
    val id: String = "",
    val fullName: String = "",
    val addressLine: String = "",
    val complement: String = "",
    val neighborhood: String = "",
    val state: String = "",
    val postalCode: String = "",
    val coordinates: List<Double> = emptyList(),
    val addressType: String? = null,
    val city: String = "",
    val country: String = ""
)
