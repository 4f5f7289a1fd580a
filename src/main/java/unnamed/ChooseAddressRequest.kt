package unnamed

import kotlinx.serialization.Serializable

/** Body of chooseaddress: the address to deliver the order form to. */
@Serializable
data class ChooseAddressRequest(
    val orderFormId: String = "",
    val addressId: String = ""
)
