package unnamed

import kotlinx.serialization.Serializable

/** A client's wallet: its account number, owner and phone. */
@Serializable
data class WalletAccount(
    val accountNumber: String = "",
    val customerId: String = "",
    val name: String = "",
    val phone: String = "",
    val documentType: String = "",
    val documentNumber: String = ""
)
