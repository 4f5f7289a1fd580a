package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel

/** Outcome of activating or deactivating a coupon, for the screen showing it. */
sealed class CouponActivationState {
    data class Success(val coupon: DiscountModel) : CouponActivationState()
    data class Error(val coupon: DiscountModel) : CouponActivationState()
}
