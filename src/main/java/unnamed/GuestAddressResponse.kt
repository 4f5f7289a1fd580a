package unnamed

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** Response of setguestaddress: the guest's addresses (data) or errors. address is data again. */
@Serializable
data class GuestAddressResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: GuestAddressResult? = null
) {
    @Transient
    val address: GuestAddress? = data
}
