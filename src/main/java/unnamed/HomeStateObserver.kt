package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/**
 * Observers of the Mi descuento home: 0 the filters applied, the coupons shown again; 1 the
 * parametrization read, departments, header and coupons drawn again; 2 the address selected; 3 a
 * connection error; 4 the cart answered, 5 coupons without seller data.
 */
class HomeStateObserver(private val fragment: NewMyDiscountHomeFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        fragment.binding ?: return
        when (index) {
            0 -> if (value != null) fragment.updateAdapters()
            1 -> if (value != null) {
                fragment.setupCategories()
                fragment.setupHomeData()
                fragment.updateAdapters()
            }
            2 -> if (value != null) fragment.viewModel.refreshDeliveryAddress()
            3 -> if (value == true) {
                fragment.viewModel.clearNetworkError()
                fragment.showErrorNetWorkDialog()
            }
            4 -> if (value != null) fragment.syncCart()
            5 -> if (value != null) fragment.updateDeliveryAdapters()
        }
    }
}
