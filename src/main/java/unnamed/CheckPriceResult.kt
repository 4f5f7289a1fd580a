package unnamed

import kotlinx.serialization.Serializable

/** Answer of the price check: its errors, or the price. */
@Serializable
data class CheckPriceResult(
    val errors: List<ServiceError> = emptyList(),
    val data: CheckPriceResponse? = null
)
