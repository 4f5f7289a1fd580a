package unnamed

import kotlinx.serialization.Serializable

/** Response of orderdetail and GetLastGroceriesOrder: the order or errors. orderDetail is data again. */
@Serializable
data class OrderDetailResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: OrderDetail? = null
) {
    val orderDetail: OrderDetail? get() = data
}
