package unnamed

import kotlinx.serialization.Serializable

/** Where an order form is delivered: the delivery address or the pick-up store. */
@Serializable
data class ShippingInfo(
    var addresse: Address? = null,
    val addressChooseBuyAndPickUpLocal: AddressChooseLocal? = null
)
