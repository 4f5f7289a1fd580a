/*
 * Shows the product list from MyShoppingPLPViewModel. render attaches the model's ConcatAdapter
 * and sets the category strip and three state views from the live data that init observes. Each
 * state view is shown or hidden on its own, so empty, error and no-results can show together. The
 * shimmer, the filters and the offline banner are not touched here.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel
import com.syverio.appcompania.views.search.utilities.SearcHeader

/**
 * Binding of fragment_my_shopping_plp: the shopping header, the category strip, the products
 * (the view model's ConcatAdapter of head row, cards and loading rows), the loader, and the empty,
 * error, no-results and offline states, each shown as the view model says.
 */
class FragmentMyShoppingPlpBinding private constructor(root: View) : ViewModelBinding(null, root) {

    class EmptyState(root: View) {
        /**
         * Each state block keeps the include's own root as its container, and that container is
         * what render shows and hides.
         */
        val container: View = root
        val title: TextView = root.findViewById(R.id.plpEmptyTitle)
        val description: TextView = root.findViewById(R.id.plpEmptyDescription)
        val image: ImageView = root.findViewById(R.id.plpEmptyImage)
    }

    class ErrorState(root: View) {
        val container: View = root
        val retryButton: Button = root.findViewById(R.id.plpRetryButton)
    }

    class OfflineBanner(root: View) {
        val container: View = root
    }

    val searchHeader: SearcHeader = root.findViewById(R.id.plpSearchHeader)
    val categoriesRecycler: RecyclerView = root.findViewById(R.id.plpCategoriesRecycler)
    val filtersContainer: View = root.findViewById(R.id.plpFiltersContainer)
    val shimmerLayout: ShimmerFrameLayout = root.findViewById(R.id.plpShimmerLayout)
    val productsRecycler: RecyclerView = root.findViewById(R.id.plpProductsRecycler)
    val emptyState = EmptyState(root.findViewById(R.id.plpEmptyState))
    val errorState = ErrorState(root.findViewById(R.id.plpErrorState))
    val offlineBanner = OfflineBanner(root.findViewById(R.id.plpOfflineBanner))
    val noResultsView: View = root.findViewById(R.id.plpNoResultsView)

    var viewModel: MyShoppingPLPViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.concatAdapter }
        observe { viewModel?.isCategoryListVisible }
        observe { viewModel?.showEmptyState }
        observe { viewModel?.showErrorState }
        observe { viewModel?.showNoResults }
    }

    override fun render() {
        val model = viewModel ?: return
        val adapter = model.concatAdapter.value
        // The identity check swaps the adapter only when the model gives a different instance, so
        // the same adapter is not set again on every render. A null value keeps the current
        // adapter.
        if (adapter != null && productsRecycler.adapter !== adapter) productsRecycler.adapter = adapter
        // Unlike the states below, a not-yet-set value leaves the strip's visibility as it was.
        if (model.isCategoryListVisible.value == false) categoriesRecycler.visibility = View.GONE
        else if (model.isCategoryListVisible.value == true) categoriesRecycler.visibility = View.VISIBLE
        emptyState.container.visibility = if (model.showEmptyState.value == true) View.VISIBLE else View.GONE
        errorState.container.visibility = if (model.showErrorState.value == true) View.VISIBLE else View.GONE
        noResultsView.visibility = if (model.showNoResults.value == true) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Inflates with no parent, so the layout root's layout_ attributes are ignored. No binding
         * component is passed.
         */
        fun inflate(inflater: LayoutInflater) =
            FragmentMyShoppingPlpBinding(inflater.inflate(R.layout.fragment_my_shopping_plp, null, false))
    }
}
