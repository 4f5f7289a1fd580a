package unnamed

import kotlinx.serialization.Serializable

/** Body of the price check: the product's barcode and the store (dependency) it is checked at. */
@Serializable
data class CheckPriceRequest(
    val codeBar: String = "",
    val dependency: String = ""
)
