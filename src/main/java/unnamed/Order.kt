package unnamed

import kotlinx.serialization.Serializable

/** An order in the user's order list. */
@Serializable
data class Order(
    val orderId: String = "",
    val status: String = "",
    val creationDate: String? = null,
    val totalValue: Double? = null
)
