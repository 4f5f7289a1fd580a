package unnamed

import kotlinx.serialization.Serializable

/** Answer of sendmoney: its code, the transfer's reference and the receiver's name. */
@Serializable
data class SendMoneyResponse(
    val code: Int = 0,
    val reference: String = "",
    val name: String = "",
    val message: String = "",
    val errors: List<ServiceError> = emptyList(),
    /** The receipt the send-money summary passes on: the phone, amount and message sent. */
    val number: String = "",
    val amount: String = "",
    val title: String = "",
    val typeResultSend: String = ""
)
