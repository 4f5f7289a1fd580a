package unnamed

import android.content.Context

/** Activates or deactivates a WOW event coupon, through the same coupon actions as the others. */
class ActivateOrDeactivateCouponWowUseCase(val context: Context) {
    val activateOrDeactivateCouponUseCase = ActivateOrDeactivateCouponUseCase(context)
}
