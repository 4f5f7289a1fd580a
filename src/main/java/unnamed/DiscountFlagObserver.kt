package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/**
 * A coupon was deactivated (index 2 on the Mi descuento home): its card and the header's counts
 * are drawn again.
 */
class DiscountFlagObserver(private val owner: Any, private val viewModel: NewMyDiscountViewModel, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (value == null) return
        when (owner) {
            is NewMyDiscountHomeFragment -> if (index == 2) {
                viewModel.updateActivatedCount()
                owner.updateDeliveryAdapters()
                owner.setupHomeData()
            }
        }
    }
}
