package unnamed

import kotlinx.serialization.Serializable

/** Facets of a department. */
@Serializable
data class DepartmentFacets(
    val facets: List<Facet> = emptyList()
)
