package unnamed

import kotlinx.serialization.Serializable

/** The commercial policy (sales channel) an order form now has. */
@Serializable
data class CommercialPolicyResult(
    val policyId: Int? = null
)
