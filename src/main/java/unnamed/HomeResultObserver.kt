package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/**
 * Observers of the Mi descuento home: 0 the searched text, 1 the categories, 2 the discounts'
 * state, the header drawn again; 3 a coupon's status message, shown at the top; 4 an order-form
 * error, 5 the cart loading, 6 the checkout answer.
 */
class HomeResultObserver(private val fragment: NewMyDiscountHomeFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        fragment.binding ?: return
        when (index) {
            0, 1, 2 -> if (value != null) fragment.setupHomeData()
            3 -> (value as? String)?.let {
                fragment.showSnackbar(it)
                fragment.viewModel.clearCouponStatus()
            }
            4 -> if (value != null) fragment.showSnackbarWithContext(fragment.getString(R.string.new_my_discount_coupon_error))
            5, 6 -> Unit
        }
    }
}
