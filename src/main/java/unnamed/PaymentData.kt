package unnamed

import kotlinx.serialization.Serializable

/** Payment tokens of an order form sync; the app sends none. */
@Serializable
data class PaymentData(
    val paymentSystemToken: String? = null,
    val deliverySystemToken: String? = null
)
