/*
 * Finds the included toolbar and the checkout web view; assigning viewModel stores the model and
 * calls bindViewModel. No observer, click listener or render override is set up in this class.
 */
package unnamed

import android.view.View
import android.webkit.WebView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingCartViewModel

/** Binding of fragment_my_shopping_cart: the web checkout under its toolbar. */
class FragmentMyShoppingCartBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The included toolbar (toolbar_webview): a tap on it goes back. */
    class ToolbarWebview(root: View) {
        /**
         * Looked up inside the include's root, so the id must be in toolbar_webview itself and not
         * only in the fragment's layout.
         */
        val toolbarWebview: View = root.findViewById(R.id.toolbarWebview)
    }

    val includeToolbarWebview = ToolbarWebview(root.findViewById(R.id.includeToolbarWebview))
    val webviewMyShoppingCart: WebView = root.findViewById(R.id.webviewMyShoppingCart)

    var viewModel: MyShoppingCartViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentMyShoppingCartBinding(bindingComponent, view)
    }
}
