/*
 * One observer class serves four LiveData of the coupon detail fragment, chosen by index. Each
 * branch acts only on a meaningful value: a non-empty list of OrderItems, true, or a non-blank
 * string. It first calls the view model's matching clear method and then puts the items in the
 * cart or shows a message.
 */
package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountDetailFragment

/**
 * Observers of the coupon detail: 0 the cart's items whose quantity changes; 1 a coupon that could
 * not be registered; 2 the activation limit reached; 3 the discount cart's message.
 */
class UpdateCartItemsObserver(private val fragment: NewMyDiscountDetailFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            // filterIsInstance drops elements of any other type, so a list that holds no
            // OrderItems is ignored just like an empty one.
            0 -> (value as? List<*>)?.filterIsInstance<OrderItems>()?.takeIf { it.isNotEmpty() }?.let {
                fragment.newMyDiscountCartViewModel.clearUpdateCartItems()
                AddToCartItemsObserver.putInCart(fragment, it)
            }
            1 -> if (value == true) {
                fragment.newMyDiscountViewModel.clearCouponError()
                fragment.showTopMessage(fragment.getString(R.string.new_my_discount_error_registering_coupon))
            }
            2 -> if (value == true) {
                fragment.newMyDiscountViewModel.clearActivationLimit()
                fragment.showTopMessage(fragment.getString(R.string.new_my_discount_activation_limit_reached))
            }
            3 -> (value as? String)?.takeIf { it.isNotBlank() }?.let {
                fragment.newMyDiscountCartViewModel.clearMessage()
                fragment.showMessage(it)
            }
        }
    }
}
