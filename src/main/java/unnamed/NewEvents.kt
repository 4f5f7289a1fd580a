package unnamed

import kotlinx.serialization.Serializable

/** The coupons of the new events, one inner list per group. */
@Serializable
data class NewEvents(
    val isValid: Boolean = false,
    val discounts: List<List<Discount>> = emptyList()
)
