package unnamed

import kotlinx.serialization.Serializable

/** Reply of the subcategory facets endpoint. */
@Serializable
data class SubCategoryFacetsResponse(
    val errors: List<ServiceError> = emptyList(),
    val facets: SubCategoryFacets = SubCategoryFacets()
)
