package unnamed

import kotlinx.serialization.Serializable

/** Response of changecommertialpolicy: the policy or errors. */
@Serializable
data class CommercialPolicyResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: CommercialPolicyResult? = null
)
