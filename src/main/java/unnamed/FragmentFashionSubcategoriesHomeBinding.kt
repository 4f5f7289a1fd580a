/*
 * Looks up the subcategory screen's views once, when inflate hands the inflated view to the
 * private constructor. getRoot returns that view.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R
import com.syverio.appcompania.views.fashion.utilities.FashionSearch

/** Binding of fragment_fashion_subcategories_home: the header, a category's subcategories and its recommended products. */
class FragmentFashionSubcategoriesHomeBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * The view under this id is cast to FashionSearch, so construction fails if the layout holds
     * any other kind of view there.
     */
    val stubContainer: FashionSearch = rootView.findViewById(R.id.stubContainer)
    val ivProgressIndicator: View = rootView.findViewById(R.id.ivProgressIndicator)
    val tvSubcategoryTitle: TextView = rootView.findViewById(R.id.tvSubcategoryTitle)
    val rvSubcategories: RecyclerView = rootView.findViewById(R.id.rvSubcategories)
    val cdContent: View = rootView.findViewById(R.id.cdContent)
    val clCarrouselProductsContainer: View = rootView.findViewById(R.id.clCarrouselProductsContainer)
    val rvCarrouselProducts: RecyclerView = rootView.findViewById(R.id.rvCarrouselProducts)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * With attachToParent true and a non-null parent, inflate returns the parent, and all the
         * lookups start from it.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentFashionSubcategoriesHomeBinding =
            FragmentFashionSubcategoriesHomeBinding(inflater.inflate(R.layout.fragment_fashion_subcategories_home, parent, attachToParent))
    }
}
