package unnamed

import kotlinx.serialization.Serializable

/** A barcode's price at a store: the product's name, its price and its price with the store's offer. */
@Serializable
data class CheckPriceResponse(
    val codeBar: String = "",
    val plu: String = "",
    val name: String = "",
    val price: Double = 0.0,
    val offerPrice: Double? = null
)
