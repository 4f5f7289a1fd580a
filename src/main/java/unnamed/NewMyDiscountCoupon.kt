package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A coupon as the discount service sends it (getdiscounts, getdiscountslobby). status 1 is
 * active, 2 coming soon; isoTime is the end date ("yyyy-MM-dd'T'HH:mm:ss").
 */
@Serializable
data class NewMyDiscountCoupon(
    @SerialName("dhCuponId") val dhCouponId: String = "",
    val brand: String = "",
    val code: Int? = null,
    @SerialName("cuponDescription") val description: String = "",
    @SerialName("cuponProfit") val couponProfit: String = "",
    val legal: String = "",
    val pluNumber: String = "",
    val pluUrl: String? = null,
    val status: Int = 0,
    val couponType: Int? = 0,
    val category: String = "",
    val depto: String = "",
    val paymentMethod: String? = null,
    val startDate: String = "",
    val isoTime: String = "",
    val daysToExpire: Int? = null,
    val inventory: ProductSellerInfo? = null
)
