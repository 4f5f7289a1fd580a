package unnamed

import kotlinx.serialization.Serializable

/** Reply of the text search. */
@Serializable
data class ProductSearchResponse(
    val errors: List<ServiceError> = emptyList(),
    val result: ProductSearchResult? = null
)
