package unnamed

import kotlinx.serialization.Serializable

/** Response of myDiscount/activeCustomer. */
@Serializable
data class ActiveCustomerResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: ActiveCustomer? = null
)
