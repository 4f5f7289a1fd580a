package unnamed

import kotlinx.serialization.Serializable

/**
 * Response of activatecoupon / deactivatecoupon: whether the service applied the action, and the
 * product's seller data when it did.
 */
@Serializable
data class CouponActionResult(
    val success: Boolean = false,
    val errors: List<ServiceError> = emptyList(),
    val inventory: ProductSellerInfo? = null
) {
    val isSuccessful: Boolean get() = success
    val productShortInfo: ProductSellerInfo? get() = inventory
}
