package unnamed

import kotlinx.serialization.Serializable

/** The offer price of a product for the customer. */
@Serializable
data class ProductOffer(
    val plu: String = "",
    val name: String = "",
    val regularPrice: Double = 0.0,
    var price: Double = 0.0
)
