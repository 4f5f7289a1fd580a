package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import com.syverio.appcompania.views.orders.fragments.OrderDetailFragment
import com.syverio.appcompania.views.orders.fragments.OrdersListFragment

/** Click handlers of the fragments' action buttons: the fragment, and index which button. */
class FragmentClickHandler(private val fragment: Fragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (fragment) {
            // Orders list: "see more" loads the next page.
            is OrdersListFragment -> fragment.viewModel.loadOrders()
            // Order detail: "need help?".
            is OrderDetailFragment -> fragment.viewModel.requestHelp()
        }
    }
}
