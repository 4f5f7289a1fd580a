package unnamed

import kotlinx.serialization.Serializable

/** The wish list as it stands after an update. */
@Serializable
data class WishListUpdate(
    val id: String = "",
    val name: String = "",
    val productsQuantity: Int = 0
)
