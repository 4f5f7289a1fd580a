package unnamed

import kotlinx.serialization.Serializable

/** Body of setaddress and setguestaddress: the address to add for the user's email and order form. */
@Serializable
data class SetAddressRequest(
    val email: String = "",
    val orderFormId: String = "",
    val address: Address = Address()
)
