/*
 * Adapts success into a no-argument lambda that reports an empty list and true.
 */
package repository.mydiscount

import unnamed.MyDiscountCoupon

internal fun discountCachedEmptySuccess(success: (List<List<MyDiscountCoupon>>, Boolean) -> Unit): () -> Unit = {
    success(emptyList(), true)
}
