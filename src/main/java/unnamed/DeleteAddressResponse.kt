package unnamed

import kotlinx.serialization.Serializable

/** Response of deleteaddress: whether the address was deleted, or errors. */
@Serializable
data class DeleteAddressResponse(
    val errors: List<ServiceError> = emptyList(),
    val deleteAddress: Boolean = false
)
