package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body of activatecoupon / deactivatecoupon: the coupon acted on. */
@Serializable
data class ActionCouponRequest(
    @SerialName("dhCuponId") val dhCouponId: String = "",
    val code: Int? = null,
    val pluNumber: String = ""
)
