package unnamed

import kotlinx.serialization.Serializable

/** The detail of one order. */
@Serializable
data class OrderDetail(
    val orderId: String? = null,
    val orderCode: String? = null,
    val status: String? = null,
    val creationDate: String? = null,
    val totalValue: Double? = null,
    val products: List<OrderProduct>? = null,
    val additionalInfo: String? = null,
    val shipment: OrderShipment? = null
)
