package unnamed

import kotlinx.serialization.Serializable

/** Reply of the reviews endpoint. */
@Serializable
data class RatingsAndReviewsResponse(
    val errors: List<ServiceError> = emptyList(),
    val reviews: List<Review>? = null
)
