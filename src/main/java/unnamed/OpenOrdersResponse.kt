package unnamed

import kotlinx.serialization.Serializable

/** Response of getopenorders: the open orders or errors. orders is data again. */
@Serializable
data class OpenOrdersResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: OpenOrders? = null
) {
    val orders: OpenOrders? get() = data
}
