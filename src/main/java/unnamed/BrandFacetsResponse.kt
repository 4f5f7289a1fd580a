package unnamed

import kotlinx.serialization.Serializable

/** Facets of the products of a brand. */
@Serializable
data class BrandFacetsResponse(
    val facets: List<Facet> = emptyList()
)
