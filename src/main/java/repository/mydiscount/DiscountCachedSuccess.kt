/*
 * Adapts success into a one-argument lambda that passes the coupon lists through and always sets
 * the flag to false.
 */
package repository.mydiscount

import unnamed.MyDiscountCoupon

internal fun discountCachedSuccess(
    success: (List<List<MyDiscountCoupon>>, Boolean) -> Unit
): (List<List<MyDiscountCoupon>>) -> Unit = { listNewMyDiscountCoupons ->
    success(listNewMyDiscountCoupons, false)
}
