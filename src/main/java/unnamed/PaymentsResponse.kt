package unnamed

import kotlinx.serialization.Serializable

/** Response of getpayments: the payment methods or errors. */
@Serializable
data class PaymentsResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: PaymentsPage = PaymentsPage()
)
