package unnamed

import kotlinx.serialization.Serializable

/** An order group: the orders one purchase was split into. */
@Serializable
data class OrderGroupDetailData(
    val orderGroupId: String = "",
    val orders: List<OrderDetail> = emptyList()
)
