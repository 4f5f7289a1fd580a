package unnamed

import kotlinx.serialization.Serializable

/** Facets of a category. */
@Serializable
data class CategoryFacetsResponse(
    val facets: List<Facet> = emptyList()
)
