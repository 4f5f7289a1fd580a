package unnamed

import kotlinx.serialization.Serializable

/** Body of cashout: the wallet's phone, the amount and the kind (cash-out or payment code). */
@Serializable
data class CashOutRequest(val celular: String, val valor: Double, val tipo: String)
