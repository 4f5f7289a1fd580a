package unnamed

import kotlinx.serialization.Serializable

/** Size guide of a product: the image that shows it. */
@Serializable
data class SizeGuideResponse(
    val url: String? = null,
    val title: String? = null
)
