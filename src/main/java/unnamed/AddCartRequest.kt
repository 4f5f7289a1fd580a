package unnamed

import kotlinx.serialization.Serializable

/** Body of addcart: the lines to add to the order form. */
@Serializable
data class AddCartRequest(
    val orderFormId: String,
    val orderItems: List<OrderItem>
)
