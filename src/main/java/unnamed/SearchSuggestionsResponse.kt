package unnamed

import kotlinx.serialization.Serializable

/** Answer of SearchSuggestions: the suggested terms, or the errors. */
@Serializable
data class SearchSuggestionsResponse(
    val errors: List<ServiceError> = emptyList(),
    val suggestions: List<String> = emptyList()
)
