/*
 * Holds the views of the brand-home layout, each looked up by id once when the binding is built,
 * so the screen reads fields instead of repeating lookups. The only way to get an instance is the
 * companion's inflate, which inflates the layout and passes the resulting view to the private
 * constructor. getRoot returns that same view.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R
import com.syverio.appcompania.views.fashion.utilities.FashionSearch

/** Binding of fragment_fashion_our_brand_home: the header, a brand's banners, categories and recommended products. */
class FragmentFashionOurBrandHomeBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Each field is assigned a platform-typed findViewById result with a non-null declared type,
     * so an id missing from the inflated tree makes construction fail rather than leave a null
     * field.
     */
    val ourBrandUserFavoriteStore: FashionSearch = rootView.findViewById(R.id.ourBrandUserFavoriteStore)
    val loaderSearchView: LoadingView = rootView.findViewById(R.id.loaderSearchView)
    val ourBrandBannersRecyclerView: RecyclerView = rootView.findViewById(R.id.ourBrandBannersRecyclerView)
    val ourBrandCategoriesLayout: View = rootView.findViewById(R.id.ourBrandCategoriesLayout)
    val loaderCategories: LoadingView = rootView.findViewById(R.id.loaderCategories)
    val ourBrandCategoriesRecyclerView: RecyclerView = rootView.findViewById(R.id.ourBrandCategoriesRecyclerView)
    val FashionEmptyStateBrands: View = rootView.findViewById(R.id.FashionEmptyStateBrands)
    val FashionEmptyStateCategories: EmptyStateView = rootView.findViewById(R.id.FashionEmptyStateCategories)
    val FashionEmptyStateBrandsActive: View = rootView.findViewById(R.id.FashionEmptyStateBrandsActive)
    val FashionEmptyStateCategoriesActive: EmptyStateView = rootView.findViewById(R.id.FashionEmptyStateCategoriesActive)
    val loaderBrands: View = rootView.findViewById(R.id.loaderBrands)
    val ourBrandProductsRecyclerView: RecyclerView = rootView.findViewById(R.id.ourBrandProductsRecyclerView)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * attachToParent goes straight to LayoutInflater.inflate: with true and a non-null parent,
         * inflate returns the parent itself, so rootView and every lookup start from the parent
         * rather than from the layout's own root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentFashionOurBrandHomeBinding =
            FragmentFashionOurBrandHomeBinding(inflater.inflate(R.layout.fragment_fashion_our_brand_home, parent, attachToParent))
    }
}
