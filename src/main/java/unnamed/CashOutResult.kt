package unnamed

import kotlinx.serialization.Serializable

/** The data of a cashout answer: the code to give at the store, its amount and expiry. */
@Serializable
data class CashOutResult(val codigo: String = "", val valor: Double = 0.0, val vencimiento: String = "")
