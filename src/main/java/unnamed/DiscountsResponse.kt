package unnamed

import kotlinx.serialization.Serializable

/**
 * Response of getdiscounts: the coupons grouped, one inner list per group (a single coupon is a
 * group of one). isValid false means the list must not be shown.
 */
@Serializable
data class DiscountsResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Data? = null
) {
    @Serializable
    data class Data(
        val isValid: Boolean = false,
        val discounts: List<List<Discount>> = emptyList()
    )
}
