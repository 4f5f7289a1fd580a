package unnamed

import kotlinx.serialization.Serializable

/** Response of the order-rating service: errors, and for checkOrderQualification whether the order was rated. */
@Serializable
data class ApiResult(
    val code: Int = 200,
    val errors: List<ServiceError> = emptyList(),
    val data: Boolean? = null
)
