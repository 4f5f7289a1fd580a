/*
 * Looks up the product page's views and wires the buy bar's four buttons to the hosting
 * MyShoppingPDPFragment. Each cart request is built from MyShoppingPDPViewModel's selected item.
 * Nothing in this class fills the product views or observes the model; assigning viewModel only
 * stores it and calls bindViewModel. Add, plus and minus read the model at tap time, and add and
 * plus need it set, since request asserts that it is not null.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingComponent
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPDPViewModel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment
import unnamed.OrderItem as CartItemRequest

/**
 * Binding of fragment_my_shopping_pdp: the header, the address selector, the product (name,
 * images, prices, sellers, tags, notices), the quantity summary and the buy bar. The buy bar's
 * buttons go to the fragment's add-to-cart paths: add (first unit), plus and minus (the quantity
 * in the cart) and buy now.
 */
class FragmentMyShoppingPdpBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The header's back button. */
    class Header(root: View) {
        val backButton: View = root.findViewById(R.id.pdpBackButton)
    }

    /** The address bar with its buttons; cahngeAddress is set once the address changed. */
    class AddressSelector(val root: View) {
        class Views(root: View) {
            /**
             * Unlike the other fields, these lookups are nullable, so an address layout missing
             * some of these ids yields null for them instead of failing.
             */
            val changeAddressButton: View? = root.findViewById(R.id.pdpChangeAddressButton)
            val addressInputLayout: TextInputLayout? = root.findViewById(R.id.pdpAddressInputLayout)
            val addressInput: EditText? = root.findViewById(R.id.pdpAddressInput)
            val addAddressButton: View? = root.findViewById(R.id.pdpAddAddressButton)
            val locationButton: View? = root.findViewById(R.id.pdpLocationButton)
            val closeButton: View? = root.findViewById(R.id.pdpCloseAddressButton)
        }

        val mBinding: Views? = Views(root)
        var cahngeAddress = false
        /**
         * Empty when the input view is absent or has no text.
         */
        val address: String get() = mBinding?.addressInput?.text?.toString().orEmpty()
    }

    /**
     * The back button is searched for in the whole root, while the address views are searched for
     * only inside pdpAddressSelector.
     */
    val headerLayout = Header(root)
    val addressSelector = AddressSelector(root.findViewById(R.id.pdpAddressSelector))
    val shimmerLayout: ShimmerFrameLayout = root.findViewById(R.id.pdpShimmerLayout)
    val contentLayout: View = root.findViewById(R.id.pdpContentLayout)
    val scrollView: NestedScrollView = root.findViewById(R.id.pdpScrollView)
    val productImage: ImageView = root.findViewById(R.id.pdpProductImage)
    val productNameText: TextView = root.findViewById(R.id.pdpProductNameText)
    val brandText: TextView = root.findViewById(R.id.pdpBrandText)
    val priceText: TextView = root.findViewById(R.id.pdpPriceText)
    val oldPriceText: TextView = root.findViewById(R.id.pdpOldPriceText)
    val discountText: TextView = root.findViewById(R.id.pdpDiscountText)
    val highDemandText: TextView = root.findViewById(R.id.pdpHighDemandText)
    val messageText: TextView = root.findViewById(R.id.pdpMessageText)
    val errorText: TextView = root.findViewById(R.id.pdpErrorText)
    val unitsText: TextView = root.findViewById(R.id.pdpUnitsText)
    val sellersTitle: TextView = root.findViewById(R.id.pdpSellersTitle)
    val sellersContainer: LinearLayout = root.findViewById(R.id.pdpSellersContainer)
    val tagsContainer: LinearLayout = root.findViewById(R.id.pdpTagsContainer)
    val cutTypesContainer: LinearLayout = root.findViewById(R.id.pdpCutTypesContainer)
    val descriptionText: TextView = root.findViewById(R.id.pdpDescriptionText)
    val cardImage: ImageView = root.findViewById(R.id.pdpCardImage)
    val favoriteButton: View = root.findViewById(R.id.pdpFavoriteButton)
    val similarProductsList: RecyclerView = root.findViewById(R.id.pdpSimilarProductsList)
    val recommendedProductsList: RecyclerView = root.findViewById(R.id.pdpRecommendedProductsList)
    val resumeLayout: ConstraintLayout = root.findViewById(R.id.pdpResumeLayout)
    val appCompatTextViewQuantityResume: TextView = root.findViewById(R.id.pdpQuantityResume)
    val appCompatTextViewTypeCutResume: TextView = root.findViewById(R.id.pdpTypeCutResume)
    val quantityTitleText: TextView = root.findViewById(R.id.pdpQuantityTitleText)
    val quantityValueText: TextView = root.findViewById(R.id.pdpQuantityValueText)
    val typeCutTitleText: TextView = root.findViewById(R.id.pdpTypeCutTitleText)
    val typeCutValueText: TextView = root.findViewById(R.id.pdpTypeCutValueText)
    val addToCartButton: Button = root.findViewById(R.id.pdpAddToCartButton)
    val quantityLayout: View = root.findViewById(R.id.pdpQuantityLayout)
    val minusButton: Button = root.findViewById(R.id.pdpMinusButton)
    val plusButton: Button = root.findViewById(R.id.pdpPlusButton)
    val buyNowButton: Button = root.findViewById(R.id.pdpBuyNowButton)

    var viewModel: MyShoppingPDPViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    /**
     * FragmentManager.findFragment throws IllegalStateException when the root is not inside a
     * fragment's view. The cast fails if that fragment is not a MyShoppingPDPFragment.
     */
    private fun fragment(): MyShoppingPDPFragment = FragmentManager.findFragment(root)

    /** A request for the chosen item and seller with the given quantity. */
    private fun request(quantity: Int): CartItemRequest {
        // Precondition: viewModel is set; the !! throws a NullPointerException otherwise.
        val model = viewModel!!
        // The seller comes from the selected item, so a request always targets the item and seller
        // currently chosen in the model.
        return CartItemRequest(model.itemId, quantity, model.getSelectedItem().seller, options = model.getItemOptions())
    }

    init {
        addToCartButton.setOnClickListener {
            // Add always asks for one unit and passes true, while plus passes false.
            fragment().addToCart(viewModel?.selectedItem, request(1), true)
        }
        plusButton.setOnClickListener {
            // With no selected item the quantity counts as 0, so plus from nothing asks for 1.
            // With 2 units in the cart it asks for 3.
            val quantity = viewModel?.getSelectedItem()?.quantity ?: 0
            fragment().addToCart(viewModel?.selectedItem, request(quantity + 1), false)
        }
        minusButton.setOnClickListener {
            val quantity = viewModel?.getSelectedItem()?.quantity ?: 0
            // Minus stops at zero. With 3 units, the fragment is told 2 and then cartQuantity
            // becomes 2. With 0 units both steps are skipped, so no negative quantity is sent.
            if (quantity > 0) fragment().updateQuantity(quantity - 1)
            if (quantity > 0) viewModel?.cartQuantity?.value = quantity - 1
        }
        // Buy now builds no request here and calls the fragment without arguments.
        buyNowButton.setOnClickListener { fragment().startAddToCart() }
    }

    companion object {
        @JvmStatic
        fun bind(view: View, bindingComponent: DataBindingComponent?): FragmentMyShoppingPdpBinding =
            FragmentMyShoppingPdpBinding(bindingComponent, view)
    }
}
