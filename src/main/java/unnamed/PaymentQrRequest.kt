package unnamed

import kotlinx.serialization.Serializable

/** Body of paymentqr (and cancelqr): the QR text, the amounts paid and the transaction to annul. */
@Serializable
data class PaymentQrRequest(
    val textQR: String,
    val valorCompra: Double,
    val valorPropina: Double,
    val idTransaccion: String? = null
)
