package unnamed

import kotlinx.serialization.Serializable

/** Body of updatecart: the lines of the order form with their new quantities. */
@Serializable
data class UpdateCartRequest(
    val orderFormId: String,
    val orderItems: List<OrderItem>
)
