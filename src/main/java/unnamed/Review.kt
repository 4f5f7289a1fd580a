package unnamed

import kotlinx.serialization.Serializable

/** A review of a product. */
@Serializable
data class Review(
    val id: String = "",
    val productId: String = "",
    val rating: Double = 0.0,
    val title: String? = null,
    val text: String? = null,
    val author: String? = null
)
