package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountDetailFragment

/**
 * Observers of the coupon detail: 0 a quantity change asked for (add, update, remove), sent to the
 * discount cart; 1 the order form's sync ended; 2 the coupon's status message (activated,
 * deactivated); 3 the coupons' quantities follow the cart.
 */
class QuantityChangesObserver(private val fragment: NewMyDiscountDetailFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> (value as? SingleEvent<*>)?.getContentIfNotHandled()?.let { action ->
                val cart = fragment.newMyDiscountCartViewModel
                when (action) {
                    is CartQuantityAction.Add -> cart.validateAndAddCoupon(action.discountModel)
                    is CartQuantityAction.Update -> cart.validateAndUpdateCoupon(action.discountModel)
                    is CartQuantityAction.Remove -> cart.removeCouponFromCart(action.discountModel)
                }
            }
            1 -> when (value) {
                true -> fragment.bindDiscountData()
                false -> fragment.showTopMessage(fragment.getString(R.string.discount_home_generic_error))
            }
            2 -> (value as? String)?.takeIf { it.isNotBlank() }?.let {
                fragment.newMyDiscountViewModel.clearCouponStatus()
                fragment.showMessage(it)
                fragment.bindDiscountData()
                fragment.updateActiveState()
            }
            3 -> if (value == true) {
                fragment.newMyDiscountCartViewModel.resetQuantitiesUpdated()
                fragment.bindDiscountData()
            }
        }
    }
}
