package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/** Taps on the Mi descuento home: 0 the search box opens the search; 1 the activated count opens the activated coupons. */
class HomeLayoutClickListener(private val fragment: NewMyDiscountHomeFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> fragment.viewModel.openSearch()
            1 -> fragment.newMyDiscountHostFragment.navigateToVerticalList()
        }
    }
}
