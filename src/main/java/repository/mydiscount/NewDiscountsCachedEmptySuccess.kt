package repository.mydiscount

import unnamed.MyDiscountCoupon

/**
 * Adapts success into a no-argument lambda that reports an empty list of lists.
 */
internal fun newDiscountsCachedEmptySuccess(success: (List<List<MyDiscountCoupon>>) -> Unit): () -> Unit = {
    success(emptyList())
}
