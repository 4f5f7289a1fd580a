/*
 * Wraps a guest success callback as a function object that passes each order form result on
 * unchanged.
 */
package repository.profile

import unnamed.OrderFormResult

internal class OrderFormIdGuestSuccessHandler(
    private val success: (OrderFormResult) -> Unit
) : (OrderFormResult) -> Unit {
    override fun invoke(it: OrderFormResult) {
        success(it)
    }
}
