package unnamed

import kotlinx.serialization.Serializable

/** Facets of a subcategory. */
@Serializable
data class FacetsResponse(
    val facets: List<Facet> = emptyList()
)
