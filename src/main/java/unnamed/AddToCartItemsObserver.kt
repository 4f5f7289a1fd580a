package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountDetailFragment

/**
 * Observers of the coupon detail (index = what is observed): 0 the cart's items to add, put in
 * the order form; 1 a server error; 2 the delivery selector asked for, the delivery menu opens;
 * 3 the cart cannot change in the current sales channel.
 */
class AddToCartItemsObserver(private val fragment: NewMyDiscountDetailFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> (value as? List<*>)?.filterIsInstance<OrderItems>()?.takeIf { it.isNotEmpty() }?.let {
                fragment.newMyDiscountCartViewModel.clearAddToCartItems()
                putInCart(fragment, it)
            }
            1 -> if (value == true) {
                fragment.newMyDiscountViewModel.clearServerError()
                fragment.showTopMessage(fragment.getString(R.string.new_my_discount_network_error))
            }
            2 -> if (value == true) {
                fragment.newMyDiscountViewModel.clearDeliverySelector()
                if (!fragment.errorSnackbarHelper.isAdded) {
                    fragment.errorSnackbarHelper.updateNavigation(MyShoppingDeliveryMethodsBottomMenu.RESULT_MY_DISCOUNT)
                    fragment.errorSnackbarHelper.show(fragment.childFragmentManager, "DeliveryMethodsMenu")
                }
            }
            3 -> if (value == true) {
                fragment.newMyDiscountCartViewModel.clearSalesChannelEvent()
                fragment.showTopMessage(fragment.getString(R.string.lobby_coupon_invalid_sales_channel))
                fragment.bindDiscountData()
            }
        }
    }

    companion object {
        /**
         * Each line takes its quantity in the local order form (0 removes it), the coupons follow
         * the form's lines and the form is synced with the cart.
         */
        fun putInCart(fragment: NewMyDiscountDetailFragment, items: List<OrderItems>) {
            val cart = fragment.cartViewModel
            for (item in items) {
                if (item.quantity == 0) cart.removeItem(OrderItem(item.id, item.quantity, item.seller), true)
                else cart.addItem(OrderItem(item.id, item.quantity, item.seller), false)
            }
            val discountCart = fragment.newMyDiscountCartViewModel
            // The coupons are followed from the discount lists the first time, as the home does.
            if (discountCart.coupons.isEmpty()) discountCart.addCouponsFromLists(fragment.newMyDiscountViewModel.discounts)
            discountCart.updateQuantities(cart.getOrderForm()?.items?.add.orEmpty())
            fragment.localOrderFormViewModel.syncOrderForm(false)
        }
    }
}
