package unnamed

import kotlinx.serialization.Serializable

/** Answer of cashout. */
@Serializable
data class CashOutResponse(
    val data: CashOutResult? = null,
    val errors: List<ServiceError> = emptyList()
)
