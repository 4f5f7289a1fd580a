/*
 * A view binding, not a data binding, for the fashion home screen. inflate creates the layout, and
 * the constructor looks up every view once. Each section's title, recycler and shimmer placeholder
 * are kept side by side. There is no view model or render step, so the fragment decides which of
 * the loading placeholder, the shimmers and the content to show.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R
import com.syverio.appcompania.views.fashion.utilities.FashionSearch

/** Binding of fragment_fashion_home: the header, the tabs and the home's sections with their placeholders. */
class FragmentFashionHomeBinding private constructor(private val rootView: View) : ViewBinding {
    val fashionHeader: FashionSearch = rootView.findViewById(R.id.fashionHeader)
    val searchBar: View = rootView.findViewById(R.id.searchBar)
    val scrollView: NestedScrollView = rootView.findViewById(R.id.scrollView)
    val loadingPlaceholder: View = rootView.findViewById(R.id.loadingPlaceholder)
    val contentContainer: View = rootView.findViewById(R.id.contentContainer)
    val tabs: RecyclerView = rootView.findViewById(R.id.tabs)
    val bannersRecycler: CarouselRecyclerView = rootView.findViewById(R.id.bannersRecycler)
    val categoriesTitle: TextView = rootView.findViewById(R.id.categoriesTitle)
    val categoriesRecycler: RecyclerView = rootView.findViewById(R.id.categoriesRecycler)
    val categoriesShimmer: ShimmerFrameLayout = rootView.findViewById(R.id.categoriesShimmer)
    val recommendedProductsGroup: View = rootView.findViewById(R.id.recommendedProductsGroup)
    val recommendedProductsRecycler: RecyclerView = rootView.findViewById(R.id.recommendedProductsRecycler)
    val recommendedProductsShimmer: ShimmerFrameLayout = rootView.findViewById(R.id.recommendedProductsShimmer)
    val ourBrandsTitle: TextView = rootView.findViewById(R.id.ourBrandsTitle)
    val ourBrandsRecycler: RecyclerView = rootView.findViewById(R.id.ourBrandsRecycler)
    val ourBrandsShimmer: ShimmerFrameLayout = rootView.findViewById(R.id.ourBrandsShimmer)
    val alliedBrandsTitle: TextView = rootView.findViewById(R.id.alliedBrandsTitle)
    val alliedBrandsRecycler: RecyclerView = rootView.findViewById(R.id.alliedBrandsRecycler)
    val alliedBrandsShimmer: ShimmerFrameLayout = rootView.findViewById(R.id.alliedBrandsShimmer)

    /**
     * Returns the view that inflate produced. When attachToParent is true, LayoutInflater.inflate
     * returns the parent instead. In that case rootView is the parent, and every findViewById
     * above searches from it.
     */
    override fun getRoot(): View = rootView

    companion object {
        /**
         * parent supplies the root's layout params even when attachToParent is false. Passing null
         * drops those params.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentFashionHomeBinding =
            FragmentFashionHomeBinding(inflater.inflate(R.layout.fragment_fashion_home, parent, attachToParent))
    }
}
