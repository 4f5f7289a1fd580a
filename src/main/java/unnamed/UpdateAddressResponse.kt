package unnamed

import kotlinx.serialization.Serializable

/** Response of updateaddress: the user's addresses or errors. */
@Serializable
data class UpdateAddressResponse(
    val errors: List<ServiceError> = emptyList(),
    val addresses: List<Address> = emptyList()
)
