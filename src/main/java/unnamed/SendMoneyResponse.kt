package unnamed

import kotlinx.serialization.Serializable

/** Answer of sendmoney: its code, the transfer's reference and the receiver's name. */
@Serializable
data class SendMoneyResponse(
    val code: Int = 0,
    val reference: String = "",
    val name: String = "",
    val message: String = "",
    val errors: List<ServiceError> = emptyList()
)
