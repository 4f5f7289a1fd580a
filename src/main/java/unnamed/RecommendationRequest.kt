package unnamed

import kotlinx.serialization.Serializable

/** Body of the web recommendation request: who asks and from which products. */
@Serializable
data class RecommendationRequest(
    val userId: String? = null,
    val products: List<String> = emptyList(),
    val placement: String? = null
)
