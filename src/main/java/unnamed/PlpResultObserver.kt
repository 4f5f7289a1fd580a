package unnamed

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

/**
 * Observer of the product list; index 0: a page of search results arrived; 1: a guest's first
 * unit of liquor waits for the age gate (sign in, then the add goes on); 2: the cart failed;
 * 3: adding to a list needs a session; 4: the delivery address was loaded; 5: a navigation asked
 * for by the view model; 6: a ticket notice.
 */
class PlpResultObserver<T>(private val fragment: MyShoppingPLPFragment, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        when (index) {
            0 -> PlpEventObserver.onPageResult(fragment, value as? Pair<*, *>)
            1 -> if (value == true) {
                val viewModel = fragment.viewModel
                viewModel.ageVerificationRequired.value = false
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.plp_liquor_gate_title)
                    .setMessage(R.string.plp_liquor_gate_message)
                    .setPositiveButton(R.string.plp_liquor_gate_login) { _, _ ->
                        (fragment.activity as MainActivity).showAlternativeLogin {
                            viewModel.pendingAddToCartAction?.invoke()
                            viewModel.pendingAddToCartAction = null
                        }
                    }
                    .setNegativeButton(R.string.plp_liquor_gate_cancel) { _, _ -> viewModel.pendingAddToCartAction = null }
                    .show()
            }
            2 -> if (value != null) Toast.makeText(fragment.requireContext(), value.toString(), Toast.LENGTH_LONG).show()
            3 -> if (value == true) {
                fragment.viewModel.showLoginModal.value = false
                (fragment.activity as MainActivity).showAlternativeLogin { fragment.onLoginStatusChanged("MyShopping") }
            }
            4 -> fragment.binding.searchHeader.getAddress()
            5, 6 -> Log.d("PlpResultObserver", value.toString())
        }
    }
}
