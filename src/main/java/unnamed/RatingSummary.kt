package unnamed

import kotlinx.serialization.Serializable

/** Rating summary of a product: average and number of reviews. */
@Serializable
data class RatingSummary(
    val productId: String = "",
    val average: Double = 0.0,
    val totalReviews: Int = 0
)
