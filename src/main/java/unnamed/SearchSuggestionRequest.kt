package unnamed

/** A search-suggestions request: the typed term and the partner asking. */
data class SearchSuggestionRequest(val term: String, val partnerId: String)
