package unnamed

import android.content.Context

/** Loads the WOW event coupons; they come in the same getdiscounts lists as the others. */
class GetDiscountWowUseCase(val context: Context) {
    val getDiscountsUseCase = GetDiscountsUseCase(context)
}
