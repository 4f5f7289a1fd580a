package unnamed

import kotlinx.serialization.Serializable

/** Answer of ProductSuggestions: the result, or the errors. */
@Serializable
data class ProductSuggestionsResponse(
    val errors: List<ServiceError> = emptyList(),
    val result: ProductSuggestionsResult = ProductSuggestionsResult()
)
