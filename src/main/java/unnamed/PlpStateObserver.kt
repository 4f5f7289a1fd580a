package unnamed

import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

/**
 * Observer of the product list; index 0: the local cart changed (the cards' quantities follow
 * and the order form is synced); 2: the order form was synced; 3: items wait to be added to a
 * list; 5: the list's filters arrived ("Filtrar" shows when there are some); 6: the frequent
 * products are in the list; 1 and 4: the high-demand switch and the CMS banners.
 */
class PlpStateObserver<T>(private val fragment: MyShoppingPLPFragment, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        val viewModel = fragment.viewModel
        when (index) {
            0 -> {
                fragment.cartViewModel.updateItemsQuantity(viewModel.plpItemsList)
                viewModel.productsAdapter.value?.notifyDataSetChanged()
                if (value != null) fragment.localOrderFormViewModel.syncOrderForm(false)
            }
            2 -> {
                fragment.cartViewModel.updateItemsQuantity(viewModel.plpItemsList)
                viewModel.productsAdapter.value?.notifyDataSetChanged()
            }
            3 -> (value as? OrderItems)?.let { fragment.addToList(it) }
            5 -> viewModel.headerAdapter.binding?.filterButton?.visibility =
                if (viewModel.availableFiltersCount > 0 && viewModel.headerAdapter.isFilterEnabled) View.VISIBLE else View.GONE
            6 -> if (value == true) {
                viewModel.initProductsAdapter(fragment)
                viewModel.productsAdapter.value?.notifyDataSetChanged()
                viewModel.setLoading(false)
                fragment.setShimmerVisible(false)
            }
            else -> Log.d("PlpStateObserver", value.toString())
        }
    }
}
