package unnamed

import kotlinx.serialization.Serializable

/** A cart line as the screens hand it to the cart: the item, how many, and the seller selling it. */
@Serializable
data class OrderItem(
    val itemId: String,
    var quantity: Int,
    val sellerId: String,
    /** The options chosen for the item (a meat cut, a weight), when it has them. */
    val options: List<String>? = null
) {
    val id: String get() = itemId
    val seller: String get() = sellerId
}
