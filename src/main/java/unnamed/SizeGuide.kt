package unnamed

import kotlinx.serialization.Serializable

/** The size guide of a product: the image that shows it. */
@Serializable
data class SizeGuide(
    val url: String = "",
    val title: String? = null
)
