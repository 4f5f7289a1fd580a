package unnamed

import kotlinx.serialization.Serializable

/** Reply of a facets endpoint: the facets under "data", or the errors (also the subcategory facets payload). */
@Serializable
data class FacetsResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: List<Facet>? = null
)
