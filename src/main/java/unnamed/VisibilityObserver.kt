package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment

/**
 * Observer shared by several screens: the owner is the screen and index tells which of its
 * observed values this is.
 */
class VisibilityObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is CreateAccountFragment -> when (index) {
                // First name.
                0 -> owner.updateSubmitButton()
                // No network for the request: say so and let the form be sent again.
                1 -> if (value == true) {
                    val viewModel = owner.binding.getViewModel()
                    Toast.makeText(owner.requireContext(), R.string.create_account_network_error, Toast.LENGTH_LONG).show()
                    viewModel?.networkError?.value = false
                    viewModel?.clearPendingState()
                }
                // Logged out (leaving the required profile update): back to the access screen.
                2 -> if (value == true) {
                    owner.binding.getViewModel()?.logoutDone?.value = null
                    owner.findNavController().popBackStack(R.id.accessFragment, false)
                }
                // Birth day.
                3 -> {
                    owner.validateAge()
                    owner.updateSubmitButton()
                }
            }
        }
    }
}
