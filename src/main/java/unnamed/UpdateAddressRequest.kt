package unnamed

import kotlinx.serialization.Serializable

/** Body of updateaddress (and of the guest address update): the changed address and its owner. */
@Serializable
data class UpdateAddressRequest(
    val email: String = "",
    val address: Address = Address()
)
