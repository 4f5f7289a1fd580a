package unnamed

import kotlinx.serialization.Serializable

/** A product's summary at a store: name and price. */
@Serializable
data class ProductResume(
    val plu: String = "",
    val name: String = "",
    val price: Double = 0.0
)
