package unnamed

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.search.fragments.SearchFragment

/**
 * Observer of the search screen; index 0: the cart's sync finished (the cart is read again);
 * index 1: a term was chosen (its results open in the product list).
 */
class ItemObserver(private val fragment: SearchFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> if (value != null) fragment.cartViewModel.refreshCart()
            1 -> if (value == true) {
                fragment.searchViewModel.isRefreshing.value = false
                fragment.findNavController().navigate(
                    R.id.action_searchFragment_to_myShoppingPLPFragment2,
                    bundleOf("searchKeyword" to fragment.searchViewModel.query)
                )
            }
        }
    }
}
