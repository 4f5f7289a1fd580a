package unnamed

import kotlinx.serialization.Serializable

/** Reply of the category facets endpoint. */
@Serializable
data class CategoryFacetsResult(
    val errors: List<ServiceError> = emptyList(),
    val facets: CategoryFacetsResponse = CategoryFacetsResponse()
)
