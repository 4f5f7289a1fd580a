package unnamed

import kotlinx.serialization.Serializable

/** Body of removecart: the lines to take out of the order form. */
@Serializable
data class RemoveCartRequest(
    val orderFormId: String,
    val orderItems: List<OrderItem>
)
