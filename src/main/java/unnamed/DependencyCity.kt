package unnamed

import kotlinx.serialization.Serializable

/** The sites of one dependency (city), grouped. */
@Serializable
data class DependencyCity(
    val dependencyName: String = "",
    val sites: List<Site> = emptyList()
)
