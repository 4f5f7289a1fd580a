package repository.mydiscount

import unnamed.MyDiscountCoupon

/**
 * Returns a lambda that passes the coupon list to success unchanged, with no changes.
 */
internal fun lobbyCachedSuccess(success: (List<MyDiscountCoupon>) -> Unit): (List<MyDiscountCoupon>) -> Unit =
    { listNewMyDiscountCoupons ->
        success(listNewMyDiscountCoupons)
    }
