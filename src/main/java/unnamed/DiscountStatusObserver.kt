package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/**
 * The coupon shown in detail changed (index 3 on the Mi descuento home): it becomes the selected
 * coupon and the cards are drawn again.
 */
class DiscountStatusObserver(private val owner: Any, private val viewModel: NewMyDiscountViewModel, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val coupon = value as? DiscountModel ?: return
        when (owner) {
            is NewMyDiscountHomeFragment -> if (index == 3) {
                viewModel.selectedDiscount = coupon
                owner.updateDeliveryAdapters()
            }
        }
    }
}
