package unnamed

import kotlinx.serialization.Serializable

/** The pick-up store address (buy and pick up) as the sync service exchanges it. */
@Serializable
data class AddressChooseLocal(
    val receiverName: String? = null,
    val complement: String? = null,
    val neighborhood: String? = null,
    val country: String? = null,
    val state: String? = null,
    val number: String? = null,
    val street: String? = null,
    val geoCoordinates: List<Double>? = null,
    val postalCode: String? = null,
    val city: String? = null,
    val addressType: String? = null,
    val dependencyCode: String? = null,
    val idCity: Int? = null
)
