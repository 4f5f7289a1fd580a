package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment

/**
 * Observer shared by several screens: the owner is the screen and index tells which of its
 * observed values this is.
 */
class EnabledObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is CreateAccountFragment -> when (index) {
                // Email (kept in documentNumber).
                0 -> owner.onEmailChanged(value as? String)
                // The service rejected the data (hasErrors) or the request failed (errorMessage):
                // its message, or the generic one, and the form can be sent again.
                1, 2 -> if (value == true) {
                    val viewModel = owner.binding.getViewModel()
                    val text = viewModel?.statusMessage?.value
                    Toast.makeText(
                        owner.requireContext(),
                        if (text.isNullOrEmpty()) owner.getString(R.string.error_generic) else text,
                        Toast.LENGTH_LONG
                    ).show()
                    if (index == 1) viewModel?.hasErrors?.value = false else viewModel?.clearPendingState()
                    owner.updateSubmitButton()
                }
            }
        }
    }
}
