package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/**
 * Observer of a password form's refusals and edits: the owner is the screen and index tells which
 * of its values this is.
 */
class PasswordErrorObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is AlternativeLoginCreatePasswordFragment -> when (index) {
                // The login session was refused: back to the code, which can be asked for again.
                0 -> if (value == true) {
                    owner.binding.viewModel?.validatePassword?.value = null
                    Toast.makeText(owner.requireContext(), R.string.new_password_error_code, Toast.LENGTH_LONG).show()
                    owner.findNavController().popBackStack()
                }
                // The new password as typed: the form is checked again, quietly.
                1 -> owner.validateForm(false)
            }
        }
    }
}
