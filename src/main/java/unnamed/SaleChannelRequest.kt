package unnamed

import kotlinx.serialization.Serializable

/** Body of getsaleschannel: the country and postal code the sale channel is chosen for. */
@Serializable
data class SaleChannelRequest(
    val deliveryMethodsCountry: DeliveryMethodsCountry = DeliveryMethodsCountry(),
    val postalCodeCountry: PostalCodeCountry = PostalCodeCountry()
)
