package unnamed

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Response of OrderGroupDetail: the group or errors, with the service's status code. detail, items
 * and code are data, errors and statusCode again.
 */
@Serializable
data class OrderGroupDetailResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: OrderGroupDetailData? = null,
    val statusCode: Int = 200
) {
    @Transient
    val detail: OrderGroupDetail? = data

    val items: List<ServiceError> get() = errors
    val code: Int get() = statusCode
}
