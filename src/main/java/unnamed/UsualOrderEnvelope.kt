package unnamed

import kotlinx.serialization.Serializable

/** Response of usualOrder: the usual order or errors. */
@Serializable
data class UsualOrderEnvelope(
    val errors: List<ServiceError> = emptyList(),
    val data: UsualOrderResponse? = null
)
