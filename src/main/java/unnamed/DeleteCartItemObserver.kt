package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountDetailFragment

/**
 * Observers of the coupon detail: 0 the cart item to remove; 1 the coupons changed, the coupon
 * drawn again; 2 the cart's total quantity; 3 the empty state (information missing).
 */
class DeleteCartItemObserver(private val fragment: NewMyDiscountDetailFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> (value as? OrderItems)?.let {
                fragment.newMyDiscountCartViewModel.clearDeleteFromCartItem()
                AddToCartItemsObserver.putInCart(fragment, listOf(it))
            }
            1 -> if (value == true) {
                fragment.bindDiscountData()
                fragment.updateActiveState()
            }
            2 -> (value as? Int)?.let { fragment.newMyDiscountViewModel.updateCartCount(it) }
            3 -> if (value == true) {
                fragment.newMyDiscountViewModel.clearShowEmptyState()
                fragment.showTopMessage(fragment.getString(R.string.new_my_discount_required_information))
            }
        }
    }
}
