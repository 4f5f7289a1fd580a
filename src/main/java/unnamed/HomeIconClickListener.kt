package unnamed

import android.view.View
import com.syverio.appcompania.R
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/** Taps on the Mi descuento home: 0 the search icon opens the search; 1 the categories button opens the filter sheet. */
class HomeIconClickListener(private val fragment: NewMyDiscountHomeFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> fragment.viewModel.openSearch()
            1 -> NavigationHelper.findNavController(fragment).navigate(R.id.NewMyDiscountFilter, android.os.Bundle().apply { putString("section", "home") })
        }
    }
}
