package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/** The search box's end icon on the Mi descuento home (2): empties the search. */
class EndIconClickListener(private val fragment: NewMyDiscountHomeFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (index == 2) {
            fragment.viewModel.clearSearch()
            fragment.refreshAll()
        }
    }
}
