package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/**
 * Observers of the Mi descuento home: 0 a coupon changed with success, 1 the cart is asked for,
 * 2 the search is asked for (it opens), 3 coupons changed, 4 the onboarding's state (true while it shows),
 * 5 the order form loaded, 6 a cart error, 7 cart items updated.
 */
class HomeEventObserver(private val fragment: NewMyDiscountHomeFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.binding ?: return
        when (index) {
            0 -> if (value == true) fragment.setupHomeData()
            1 -> (value as? SingleEvent<*>)?.getContentIfNotHandled()?.let {
                FragmentClickListener(fragment.newMyDiscountHostFragment, 10).onClick(binding.cartContainer)
            }
            2 -> (value as? SingleEvent<*>)?.getContentIfNotHandled()?.let { NavigationHelper.findNavController(fragment).navigate(R.id.NewMyDiscountSearchFragment) }
            3 -> if (value == true) {
                fragment.updateDeliveryAdapters()
                fragment.setupHomeData()
                fragment.viewModel.resetCouponsUpdated()
            }
            4 -> binding.onboarding.visibility = if (value == true) View.VISIBLE else View.GONE
            5 -> if (value != null) fragment.syncCart()
            6, 7 -> if (value != null) fragment.updateDeliveryAdapters()
        }
    }
}
