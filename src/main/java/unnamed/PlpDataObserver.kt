package unnamed

import android.util.Log
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.ContingencyMessage
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

/**
 * Observer of the product list; index 0: the head row's buttons ("filter" opens the filter screen
 * with the list's filters, "orderBy" the sort sheet); 1: a quantity over a unit limit;
 * 2: contingency notices; 3: whether a delivery method is set (a redirect goes on, or the
 * delivery methods open); 4: an error message; 5: a product left the cart; 6: the list's title.
 */
class PlpDataObserver<T>(private val fragment: MyShoppingPLPFragment, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        val viewModel = fragment.viewModel
        when (index) {
            0 -> when ((value as? Event<*>)?.getContentIfNotHandled()) {
                "filter" -> fragment.findNavController().navigate(
                    R.id.action_myShoppingPLPFragment2_to_myShoppingPLPFilterFragment,
                    bundleOf("filters" to Gson().toJson(viewModel.filtersState.value ?: emptyList<Any>()))
                )
                "orderBy" -> fragment.runWithAddressCheck {}
            }
            1 -> (value as? Event<*>)?.getContentIfNotHandled()?.let {
                Toast.makeText(fragment.requireContext(), fragment.getString(R.string.plp_unit_limit, it.toString()), Toast.LENGTH_LONG).show()
            }
            2 -> (value as? List<*>)?.filterIsInstance<ContingencyMessage>()?.takeIf { it.isNotEmpty() }?.let { messages ->
                Toast.makeText(fragment.requireContext(), messages.joinToString("\n") { it.title + "\n" + it.description }, Toast.LENGTH_LONG).show()
            }
            3 -> if (value == true) fragment.handleCmsRedirect()
                else if (value == false) (fragment.activity as MainActivity).openDeliveryMethods(
                    fragment.getString(R.string.deliverymethods_buy_recieve_order_navigate)
                )
            4 -> if (!(value as? String).isNullOrEmpty()) Toast.makeText(fragment.requireContext(), value as String, Toast.LENGTH_LONG).show()
            5 -> viewModel.productsAdapter.value?.notifyDataSetChanged()
            6 -> viewModel.headerAdapter.items.firstOrNull()?.let {
                it.title = value as? String ?: return
                viewModel.headerAdapter.notifyItemChanged(0)
            }
            else -> Log.d("PlpDataObserver", value.toString())
        }
    }
}
