package unnamed

import kotlinx.serialization.Serializable

/** Reply of the brand facets endpoint: the facets under "data", or the errors. */
@Serializable
data class BrandFacetsResult(
    val errors: List<ServiceError> = emptyList(),
    val data: BrandFacetsResponse = BrandFacetsResponse()
)
