package unnamed

import kotlinx.serialization.Serializable

/** Reply of the size guide endpoint: the guide of the product, or the errors. */
@Serializable
data class SizeGuideResponse(
    val errors: List<ServiceError> = emptyList(),
    val sizeGuide: SizeGuide? = null
)
