package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel

/** Outcome of redeeming a lobby coupon (adding its products to the cart). */
sealed class RedeemAction {
    /** The chosen sales channel cannot add coupons to the cart. */
    object InvalidSalesChannel : RedeemAction()

    /** There is no delivery address yet: one must be chosen before the coupon can be redeemed. */
    data class Login(val coupon: DiscountModel) : RedeemAction()

    /** The coupon's products are in the cart now. */
    data class Added(val coupon: DiscountModel, val index: Int, val productSize: Int) : RedeemAction()
}
