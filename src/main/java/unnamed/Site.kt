package unnamed

import kotlinx.serialization.Serializable

/** Turn service site (a store): its id, name, and the dependency (city) it belongs to. */
@Serializable
data class Site(
    val siteId: String = "",
    val name: String = "",
    val dependencyName: String = ""
)
