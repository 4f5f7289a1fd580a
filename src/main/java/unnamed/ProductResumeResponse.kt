package unnamed

import kotlinx.serialization.Serializable

/** Response of GetProductResume. */
@Serializable
data class ProductResumeResponse(
    val code: Int = 0,
    val errors: List<ServiceError> = emptyList(),
    val result: ProductResume? = null
)
