package unnamed

import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.orders.fragments.OrdersListFragment
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.initialaccess.fragments.RecoverPasswordEmailFragment

/**
 * Observer of the user a screen deals with: the owner is the screen and index tells which of its
 * values this is.
 */
class ProfileUserObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Notifications: the view model's message is shown in the owner text view.
        if (owner is TextView) {
            owner.text = value?.toString().orEmpty()
            return
        }
        // Orders list: the tapped order's detail is stored; its screen opens.
        if (owner is OrdersListFragment) {
            if (value == true) {
                owner.viewModel.detailReady.value = false
                owner.findNavController().navigate(R.id.action_ordersListFragment_to_orderDetailFragment)
            }
            return
        }
        val user = value as? UserProfile ?: return
        when (owner) {
            // Recovery email: where the code went.
            is RecoverPasswordEmailFragment ->
                Toast.makeText(owner.requireContext(), owner.getString(R.string.recover_code_sent, user.email), Toast.LENGTH_LONG).show()
        }
    }
}
