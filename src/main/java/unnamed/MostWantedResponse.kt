package unnamed

import kotlinx.serialization.Serializable

/** Answer of the search service's MostWanted: the most searched terms, or the errors. */
@Serializable
data class MostWantedResponse(
    val errors: List<ServiceError> = emptyList(),
    val items: List<String> = emptyList()
)
