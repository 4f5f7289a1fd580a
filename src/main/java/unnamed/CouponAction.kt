package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel

/** What the lobby does with a tapped coupon of its discounts carousel. */
sealed class CouponAction {
    /** The coupon's detail was asked for. */
    data class Detail(val coupon: DiscountModel) : CouponAction()
}
