package unnamed

import kotlinx.serialization.Serializable

/** A seller's instalment offer: the total, how many quotas of what value, its label and detail. */
@Serializable
data class ProductInstallment(
    val totalValue: Double = 0.0,
    val quotas: Int? = null,
    val quotaValue: Double? = null,
    val label: String? = null,
    val detail: String? = null
)
