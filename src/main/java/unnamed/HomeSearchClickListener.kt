package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/** Taps on the Mi descuento home: 0 the search field opens the search; 1 the cart opens the cart. */
class HomeSearchClickListener(private val fragment: NewMyDiscountHomeFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> fragment.viewModel.openSearch()
            1 -> fragment.viewModel.navigateToCart.postValue(SingleEvent(true))
        }
    }
}
