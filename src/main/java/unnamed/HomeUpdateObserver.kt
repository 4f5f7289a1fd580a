package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/**
 * Observers of the Mi descuento home: 0 the delivery address, the header drawn again; 1 the
 * department chosen, selected and its coupons shown; 2 the addresses read; 3 a status message
 * shown on the screen; 4 the cart's total, the header's counter; 5 the sellers read; 6 the
 * delivery method checked.
 */
class HomeUpdateObserver(private val fragment: NewMyDiscountHomeFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        fragment.binding ?: return
        val viewModel = fragment.viewModel
        when (index) {
            0 -> fragment.setupHomeData()
            1 -> (value as? String)?.let { id ->
                if (viewModel.departments.any { it.departmentId == id }) {
                    viewModel.departments.forEach { it.isSelected = it.departmentId == id }
                    fragment.setupCategories()
                    fragment.updateAdapters()
                }
            }
            2 -> if (value != null) viewModel.refreshDeliveryAddress()
            3 -> (value as? String)?.let {
                fragment.showSnackbarWithContext(it)
                viewModel.couponStatusMessageWithoutBack.postValue(null)
            }
            4 -> (value as? Int)?.let {
                viewModel.updateCartCount(it)
                fragment.setupHomeData()
            }
            5, 6 -> if (value != null) fragment.updateDeliveryAdapters()
        }
    }
}
