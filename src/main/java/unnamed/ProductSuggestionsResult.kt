package unnamed

import kotlinx.serialization.Serializable

/** The products ProductSuggestions suggests for a term. */
@Serializable
class ProductSuggestionsResult
