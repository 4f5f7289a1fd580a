package unnamed

import kotlinx.serialization.Serializable

/**
 * A coupon as the discounts service returns it. status: 1 active, 2 coming soon; isoTime is its
 * end date ("yyyy-MM-dd'T'HH:mm:ss").
 */
@Serializable
data class NewMyDiscountCoupon(
    val dhCouponId: String = "",
    val brand: String = "",
    val code: Int? = null,
    val description: String = "",
    val couponProfit: String = "",
    val legal: String = "",
    val pluNumber: String = "",
    val pluUrl: String? = null,
    val status: Int = 0,
    val couponType: Int? = null,
    val category: String = "",
    val depto: String = "",
    val paymentMethod: String? = null,
    val startDate: String = "",
    val isoTime: String = "",
    val daysToExpire: Int? = null,
    val inventory: NewMyDiscountInventory? = null
)
