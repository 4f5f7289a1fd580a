/*
 * Looks up the product-list views once, when bind wraps an already inflated view. It overrides no
 * render, subscribes to nothing and sets no adapters or listeners, so the screen that uses it
 * drives every view through these public fields. viewModel is only stored here.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.fashion.FashionPlpViewModel
import com.syverio.appcompania.views.fashion.utilities.FashionSearch

/**
 * Binding of fragment_fashion_plp: the header, the list's title, the filter bar with its count and
 * the chosen filters, the products, the loader and the empty and no-results states.
 */
class FragmentFashionPlpBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /**
     * Receives the fragment's root rather than the filter header container, so filterButton is
     * looked up across the whole layout.
     */
    class FilterHeader(root: View) {
        val filterButton: View = root.findViewById(R.id.fashionPlpFilterButton)
    }

    val searchToolbar: FashionSearch = root.findViewById(R.id.fashionPlpSearchToolbar)
    val backButton: View = root.findViewById(R.id.fashionPlpBackButton)
    val titleContainer: View = root.findViewById(R.id.fashionPlpTitleContainer)
    val titleText: TextView = root.findViewById(R.id.fashionPlpTitleText)
    val searchTitle: TextView = root.findViewById(R.id.fashionPlpSearchTitle)
    val filterHeaderContainer: View = root.findViewById(R.id.fashionPlpFilterHeaderContainer)
    /**
     * Built from root itself, not from filterHeaderContainer.
     */
    val filterHeader = FilterHeader(root)
    val filterCountBadge: TextView = root.findViewById(R.id.fashionPlpFilterCountBadge)
    val selectedFiltersList: RecyclerView = root.findViewById(R.id.fashionPlpSelectedFiltersList)
    val shimmerLoading: ShimmerFrameLayout = root.findViewById(R.id.fashionPlpShimmerLoading)
    val productList: RecyclerView = root.findViewById(R.id.fashionPlpProductList)
    val scrollTopButton: View = root.findViewById(R.id.fashionPlpScrollTopButton)
    val emptyStateContainer: View = root.findViewById(R.id.fashionPlpEmptyStateContainer)
    val emptyStateLayout: EmptyStateView = root.findViewById(R.id.fashionPlpEmptyStateLayout)
    val noResultsView: View = root.findViewById(R.id.fashionPlpNoResultsView)

    /** The list's view model (the layout shows nothing of it by itself). */
    var viewModel: FashionPlpViewModel? = null

    companion object {
        /**
         * Wraps an already inflated view and inflates nothing.
         */
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentFashionPlpBinding(bindingComponent, view)
    }
}
