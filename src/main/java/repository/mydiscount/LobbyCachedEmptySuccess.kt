package repository.mydiscount

import unnamed.MyDiscountCoupon

/**
 * Adapts success into a no-argument lambda that reports an empty coupon list.
 */
internal fun lobbyCachedEmptySuccess(success: (List<MyDiscountCoupon>) -> Unit): () -> Unit = {
    success(emptyList())
}
