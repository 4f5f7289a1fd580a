package unnamed

import kotlinx.serialization.Serializable

/** Filters offered for a department/category/brand page. */
@Serializable
data class Filters(
    val facets: List<Facet> = emptyList(),
    val orderBy: List<String> = emptyList()
)
