package unnamed

import kotlinx.serialization.Serializable

/** The detail of one order. */
@Serializable
data class OrderDetail(
    val orderId: String? = null,
    val orderCode: String? = null,
    val status: String? = null,
    val creationDate: String? = null,
    val totalValue: Double? = null
)
