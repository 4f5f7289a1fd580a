package unnamed

import android.view.View
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The product page's collector of the product's one-time notices: a warning message is shown
 * under the price; the product types are kept for the cart's checks.
 */
fun collectPdpNotices(fragment: MyShoppingPDPFragment, unused: Any?): suspend CoroutineScope.() -> Unit = {
    launch {
        for (message in fragment.pdpViewModel.warningText) {
            fragment.binding.messageText.text = message ?: ""
            fragment.binding.messageText.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
    launch {
        for (types in fragment.pdpViewModel.productTypesEvent) {
            fragment.binding.productNameText.tag = types
        }
    }
}
