package unnamed

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

/**
 * Observer of the product list; index 0: a request failed on the server; 1: the high-demand
 * check answered; 2: a page of the category, subcategory or collection arrived (or failed);
 * 3: a product went into the cart; 4: a category of the strip was chosen (the list reloads).
 */
class PlpEventObserver<T>(private val fragment: MyShoppingPLPFragment, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        when (index) {
            0 -> if ((value as? Pair<*, *>)?.first == "ErrorFound" && fragment.viewModel.plpItemsList.isEmpty()) {
                fragment.handleEmptyState()
            }
            1 -> if (value == true) {
                Toast.makeText(fragment.requireContext(), fragment.getString(com.syverio.appcompania.R.string.plp_high_demand), Toast.LENGTH_LONG).show()
            }
            2 -> onPageResult(fragment, value as? Pair<*, *>)
            3 -> fragment.viewModel.productsAdapter.value?.notifyDataSetChanged()
            4 -> if (value == true) {
                fragment.viewModel.subcategoriesResult.value = false
                fragment.viewModel.resetProducts()
                fragment.updateAddressUi(false)
            }
        }
    }

    companion object {
        /** A page of products arrived ("ResultsFound") or not ("ErrorFound"): the list shows it. */
        fun onPageResult(fragment: MyShoppingPLPFragment, result: Pair<*, *>?) {
            result ?: return
            val viewModel = fragment.viewModel
            viewModel.isLoadingPage = false
            viewModel.setLoading(false)
            fragment.setShimmerVisible(false)
            if (result.first == "ErrorFound") {
                if (viewModel.plpItemsList.isEmpty()) fragment.handleEmptyState()
                return
            }
            viewModel.isPageLoaded = true
            viewModel.showErrorState.value = false
            viewModel.initProductsAdapter(fragment)
            viewModel.headerAdapter.items.firstOrNull()?.let {
                it.quantity = viewModel.getPaginator().totalCount
                it.visibilityHeaderResult = true
                viewModel.headerAdapter.notifyItemChanged(0)
            }
            if (viewModel.plpItemsList.isEmpty()) {
                fragment.showEmptyState()
            } else {
                viewModel.showEmptyState.value = false
                fragment.binding.noResultsView.visibility = View.GONE
                fragment.maybeSetContingencyMessage(viewModel.departmentCategory)
            }
        }
    }
}
