package unnamed

import kotlinx.serialization.Serializable

/** Reply of the web recommendation: the recommended product ids, or the errors. */
@Serializable
data class WebRecommendationResponse(
    val errors: List<ServiceError>? = null,
    val recommendations: List<String>? = null
)
