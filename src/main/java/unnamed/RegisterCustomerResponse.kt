package unnamed

import kotlinx.serialization.Serializable

/** Response of myDiscount/registerCustomer. */
@Serializable
data class RegisterCustomerResponse(
    val errors: List<ServiceError> = emptyList(),
    val result: RegisterCustomerResult? = null
)
