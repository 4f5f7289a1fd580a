package unnamed

import kotlinx.serialization.Serializable

/** Facets of a collection. */
@Serializable
data class CollectionFacets(
    val facets: List<Facet> = emptyList()
)
