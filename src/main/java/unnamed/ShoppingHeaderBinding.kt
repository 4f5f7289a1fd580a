package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R

/** Binding of shopping_header (a merge layout inside SearcHeader). */
class ShoppingHeaderBinding private constructor(private val rootView: ViewGroup) : ViewBinding {
    val containerMyShopping: View = rootView.findViewById(R.id.containerMyShopping)
    val topBackground: View = rootView.findViewById(R.id.topBackground)
    val bottomBackground: View = rootView.findViewById(R.id.bottomBackground)
    val inputLayout: TextInputLayout = rootView.findViewById(R.id.inputLayout)
    val searchField: EditText = rootView.findViewById(R.id.searchField)
    val searchIcon: ImageView = rootView.findViewById(R.id.searchIcon)
    val divider: View = rootView.findViewById(R.id.divider)
    val rlMyShopping: View = rootView.findViewById(R.id.rlMyShopping)
    val deliveryBackground: View = rootView.findViewById(R.id.deliveryBackground)
    val addressLabel: TextView = rootView.findViewById(R.id.addressLabel)
    val txtAddress: TextView = rootView.findViewById(R.id.txtAddress)
    val changeMyShopping: TextView = rootView.findViewById(R.id.changeMyShopping)
    val edtMyShopping: View = rootView.findViewById(R.id.edtMyShopping)
    val editAddress: TextInputLayout = rootView.findViewById(R.id.editAddress)
    val miInput: EditText = rootView.findViewById(R.id.miInput)

    /** The category screens' names for the search box and its text. */
    val searchInput: TextInputLayout get() = inputLayout
    val searchEditText: EditText get() = searchField
    /** The food halls' name for the search box. */
    val searchLayout: TextInputLayout get() = inputLayout
    /** Views of the category screens' header that this header lacks: null here. */
    val categoryCountText: TextView? = null
    val cartItemCountText: TextView? = null
    val filterButton: View? = null
    val nextButton: View? = null
    val backButton: View? = null
    // The product list's names for the search box and the address line; the header has no
    // ribbon, scan, cart or location button of its own.
    val searchInputLayout: TextInputLayout get() = inputLayout
    val addressText: TextView get() = txtAddress
    val ribbonComposeView: androidx.compose.ui.platform.ComposeView? = null
    val scanButton: View? = null
    val cartButton: View? = null
    val locationButton: View? = null
    val addressButton: View? = null

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): ShoppingHeaderBinding {
            inflater.inflate(R.layout.shopping_header, parent, attachToParent)
            return ShoppingHeaderBinding(parent)
        }
    }
}
