package unnamed

import kotlinx.serialization.Serializable

/**
 * The cart of an order form as the cart service returns it: its lines, the units in it
 * (itemsCount, also read as cartCount), its sales channel and total.
 */
@Serializable
data class CartResponse(
    val orderFormId: String = "",
    val itemsCount: Int = 0,
    val channel: String = "1",
    val items: List<CartItem>? = emptyList(),
    val total: Double = 0.0
) {
    val cartCount: Int get() = itemsCount
}
