package unnamed

import kotlinx.serialization.Serializable

/** A search facet: its name and values. */
@Serializable
data class Facet(
    val name: String = "",
    val key: String? = null,
    val values: List<FacetValue> = emptyList()
)
