package unnamed

import android.view.View
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/** Focus handler of a password field: the owner is the screen and index tells which field this is. */
class PasswordFocusListener(private val owner: Any, private val index: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (owner) {
            // Leaving the confirmation: the form is checked, showing what is wrong.
            is AlternativeLoginCreatePasswordFragment -> if (!hasFocus) owner.validateForm(true)
        }
    }
}
