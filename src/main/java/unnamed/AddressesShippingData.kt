package unnamed

import kotlinx.serialization.Serializable

/** The pickup store an order form already holds, as getAddresses answers it beside the addresses. */
@Serializable
data class AddressesShippingData(
    val name: String? = null,
    val neighborhood: String? = null,
    val street: String? = null,
    val zipCode: String? = null,
    val department: String? = null,
    val municipality: String? = null,
    val coordinates: List<Double>? = null,
    val reference: String? = null,
    val notes: String? = null,
    val phone: String? = null
)
