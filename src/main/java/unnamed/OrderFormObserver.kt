package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountDetailFragment

/**
 * Observers of the coupon detail: 0 the order form is syncing (the loading layout shows);
 * 1 a connection error of the coupons; 2 the cart's update signal; 3 a connection error of the
 * discount cart.
 */
class OrderFormObserver(private val fragment: NewMyDiscountDetailFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> fragment.binding.loadingVisible = value == true
            1 -> if (value == true) {
                fragment.newMyDiscountViewModel.clearNetworkError()
                fragment.showTopMessage(fragment.getString(R.string.new_my_discount_network_error))
            }
            2 -> if (value == true) fragment.cartViewModel.resetUpdateSignal()
            3 -> if (value == true) {
                fragment.newMyDiscountCartViewModel.clearNetworkError()
                fragment.showTopMessage(fragment.getString(R.string.new_my_discount_network_error))
            }
        }
    }
}
