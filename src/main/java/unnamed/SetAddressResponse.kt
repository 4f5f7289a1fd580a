package unnamed

import kotlinx.serialization.Serializable

/** A set-address result: the user's addresses after the change, or errors. */
@Serializable
data class SetAddressResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: List<Address> = emptyList()
) {
    val addresses: List<Address> get() = data
}
