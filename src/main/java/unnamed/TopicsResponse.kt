package unnamed

import kotlinx.serialization.Serializable

/** Response of gettopics: the device's topics or errors. */
@Serializable
data class TopicsResponse(
    val errors: List<ServiceError>? = null,
    val topics: Topics? = null
)
