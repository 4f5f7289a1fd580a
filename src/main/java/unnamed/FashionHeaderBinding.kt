package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R

/**
 * Binding of fashion_header (FashionSearch's views): the address line, the search box and the
 * back, search and wishlist icons. FashionHomeFragment moves the same views when its page
 * scrolls, under the names of its motion group (GroupFashionScrollMotionBinding).
 */
class FashionHeaderBinding private constructor(private val rootView: ConstraintLayout) : ViewBinding {
    val rootLayout: ConstraintLayout get() = rootView
    val txtAddress: TextView = rootView.findViewById(R.id.txtAddress)
    val btnChangeAddress: ImageView = rootView.findViewById(R.id.btnChangeAddress)
    val textInputLayout: TextInputLayout = rootView.findViewById(R.id.textInputLayout)
    val imgBackspacePageMobileVtex5: ImageView = rootView.findViewById(R.id.imgBackspacePageMobileVtex5)
    val imgSearchPageMobileVtex5: ImageView = rootView.findViewById(R.id.imgSearchPageMobileVtex5)
    val imgFavoriteMobileVtex5: ImageView = rootView.findViewById(R.id.imgFavoriteMobileVtex5)
    val titleView: TextView = rootView.findViewById(R.id.fashionHeaderTitle)
    val trailingAnchor: View = rootView.findViewById(R.id.fashionHeaderTrailingAnchor)

    val addressBar: View get() = txtAddress
    val leadingIcon: View get() = imgBackspacePageMobileVtex5
    val searchBox: View get() = textInputLayout
    val trailingIcon: View get() = imgFavoriteMobileVtex5

    // The brand home's names for the header's views (FashionOurBrandHomeFragment).
    val cantSearchResultsBTN: View get() = btnChangeAddress
    val ourBrandProductsDate: View get() = txtAddress
    val textViewLabelCityTitle: TextInputLayout get() = textInputLayout
    val linkRegion: View get() = imgSearchPageMobileVtex5
    val textViewLabelCity: View get() = imgFavoriteMobileVtex5
    // The subcategories' names for them (FashionSubCategoriesHomeFragment).
    val vButton: View get() = btnChangeAddress
    val clDeliveryMethods: View get() = txtAddress
    val capivTitle: TextInputLayout get() = textInputLayout
    val clBanner: View get() = imgSearchPageMobileVtex5
    val tvSellerInfoContainer: View get() = imgFavoriteMobileVtex5

    // The fashion list's names for them (FashionPlpFragment).
    val searchInputLayout: TextInputLayout get() = textInputLayout
    val searchBackButton: View get() = imgBackspacePageMobileVtex5
    val filterButton: View get() = imgSearchPageMobileVtex5

    // The fashion product page's names for them (FashionPdpFragment), and the cart's count.
    val cartQuantityText: TextView = rootView.findViewById(R.id.fashionHeaderCartQuantity)
    val searchInput: TextInputLayout get() = textInputLayout
    val myShoppingButton: View get() = imgBackspacePageMobileVtex5
    val categoriesButton: View get() = imgSearchPageMobileVtex5
    val profileButton: View get() = titleView
    val cartButton: View get() = imgFavoriteMobileVtex5
    val addressText: View get() = txtAddress
    val addressArrow: View get() = btnChangeAddress

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): FashionHeaderBinding {
            val view = inflater.inflate(R.layout.fashion_header, parent, false) as ConstraintLayout
            if (attachToParent) parent.addView(view)
            return FashionHeaderBinding(view)
        }
    }
}
