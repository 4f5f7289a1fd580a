package unnamed

import kotlinx.serialization.Serializable

/** A unit limit: at most maxQuantity units of the item (or of its category) per order. */
@Serializable
data class UnitLimitRule(
    val itemId: String? = null,
    val categoryId: String? = null,
    val maxQuantity: Int? = null
)
