package unnamed

import kotlinx.serialization.Serializable

/** Body of sendmoney: the receiving phone, the amount and the message. */
@Serializable
data class SendMoneyRequest(
    val celularOrigen: String,
    val celularDestino: String,
    val valor: Double,
    val mensaje: String
)
