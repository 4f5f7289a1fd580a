package unnamed

import kotlinx.serialization.Serializable

/** Response of activating or deactivating a coupon: success, and the coupon's inventory data. */
@Serializable
data class ActivateCouponResponse(
    val success: Boolean = false,
    val message: String? = null,
    val inventory: CouponInventory? = null
)
