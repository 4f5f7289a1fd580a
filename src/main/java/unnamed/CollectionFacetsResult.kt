package unnamed

import kotlinx.serialization.Serializable

/** Reply of the collection facets endpoint. */
@Serializable
data class CollectionFacetsResult(
    val errors: List<ServiceError> = emptyList(),
    val facets: CollectionFacets? = null
)
