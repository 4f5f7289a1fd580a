package unnamed

import android.view.View
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

/** The product list's search box tapped: the search screen opens with the list's term. */
class PlpSearchClickListener(private val fragment: MyShoppingPLPFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.setSearchParamsDefault(fragment.viewModel.searchKeyword ?: "")
    }
}
