package unnamed

import kotlinx.serialization.Serializable

/** Product short info list wrapped with its errors. */
@Serializable
data class ProductShortInfoResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: List<ProductShortInfo>? = null
)
