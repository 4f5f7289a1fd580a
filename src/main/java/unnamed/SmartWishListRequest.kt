package unnamed

import kotlinx.serialization.Serializable

/** Body of the smart wish list requests: the shopper's document and the shop (city only in the list call). */
@Serializable
data class SmartWishListRequest(
    val document: String,
    val documentType: String,
    val idDependency: String,
    val codeShop: String,
    val city: String? = null
)
