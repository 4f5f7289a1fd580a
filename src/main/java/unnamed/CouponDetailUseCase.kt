package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel

/**
 * What the lobby asks when a coupon of its carousel is opened: an inactive coupon is activated
 * (through ActivateOrDeactivateCouponUseCase, whose results go to listener), so that Mi descuento
 * shows it ready to use; an active coupon needs no request.
 */
class CouponDetailUseCase(val activateOrDeactivateCouponUseCase: ActivateOrDeactivateCouponUseCase) {

    fun getCouponDetail(
        coupon: DiscountModel,
        dhDiscountModel: DiscountModel?,
        isGrouped: Boolean,
        behavesAsDirect: Boolean,
        listener: ActivateOrDeactivateCouponUseCase.Listener
    ) {
        if (!coupon.active) {
            activateOrDeactivateCouponUseCase.execute(coupon, dhDiscountModel, isGrouped, behavesAsDirect, listener)
        }
    }
}
