package unnamed

import kotlinx.serialization.Serializable

/** One value of a facet (e.g. a brand) and how many products have it. */
@Serializable
data class FacetValue(
    val name: String = "",
    val link: String? = null,
    val quantity: Int = 0
)
