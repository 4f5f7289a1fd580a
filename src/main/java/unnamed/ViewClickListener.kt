/*
 * Opens the cart screen from the product list, passing the saved order form's id as the
 * "orderFormId" argument.
 */
package unnamed

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

/** The product list's cart button: the checkout opens with the order form. */
class ViewClickListener(private val fragment: MyShoppingPLPFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With no saved order form or a null id, an empty string is sent, so the tap still
        // navigates.
        val orderFormId = SharedPreferenceUtils.getOrderForm(fragment.requireContext())?.id ?: ""
        fragment.findNavController().navigate(
            R.id.action_myShoppingPLPFragment2_to_myShoppingCartFragment, bundleOf("orderFormId" to orderFormId)
        )
    }
}
