package unnamed

import kotlinx.serialization.Serializable

/** Response of getAddresses: the addresses (JSON "address") or errors. */
@Serializable
data class AddressesResponse(
    val errors: List<ServiceError> = emptyList(),
    val address: Addresses? = null,
    val shippingData: AddressesShippingData? = null,
    /** A single address answered (the store screens read it). */
    val data: SingleAddress? = null
) {
    val addresses: Addresses? get() = address
}
