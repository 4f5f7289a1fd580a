package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/** Taps on the Mi descuento home: 0 the clear button empties the search; 1 the address opens the delivery selector. */
class HomeClickListener(private val fragment: NewMyDiscountHomeFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                fragment.viewModel.clearSearch()
                fragment.refreshAll()
            }
            1 -> fragment.viewModel.showDeliverySelector.postValue(true)
        }
    }
}
