package unnamed

import kotlinx.serialization.Serializable

/** Response of choosebuyandpickup: whether the store was set, or errors. */
@Serializable
data class BuyPickUpResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Boolean? = null
)
