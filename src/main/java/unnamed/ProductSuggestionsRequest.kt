package unnamed

/** A product-suggestions request: the term, an optional facet key and value, and the partner. */
data class ProductSuggestionsRequest(val term: String?, val key: String?, val value: String?, val partnerId: String)
