package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/**
 * Observer of a password form's checks: the owner is the screen and index tells which of its values
 * this is.
 */
class PasswordTextObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is AlternativeLoginCreatePasswordFragment -> when (index) {
                // Whether the new password meets the rules: the form is checked again, quietly.
                0 -> owner.validateForm(false)
                // The rule the new password misses, under it once the fields show.
                1 -> if (owner.binding.viewModel?.mostrar?.value == true) owner.binding.tbPassward.error = value as? String
            }
        }
    }
}
