package unnamed

import kotlinx.serialization.Serializable

/** Body of usualOrder: the user's document and how many products to return at most. */
@Serializable
data class UsualOrderRequest(
    val document: String,
    val documentType: String,
    val maxProducts: Int
)
