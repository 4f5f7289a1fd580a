package unnamed

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** Response of getorders and ListOrders: a page of orders or errors. data and menores are page again. */
@Serializable
data class OrdersResponse(
    val errors: List<ServiceError> = emptyList(),
    val page: OrdersPage? = null
) {
    @Transient
    val data: OrdersPage? = page

    val menores: OrdersPage? get() = page
}
