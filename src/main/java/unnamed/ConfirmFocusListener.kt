package unnamed

import android.view.View
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/** Focus handler of a password form's container: the owner is the screen and index tells which container this is. */
class ConfirmFocusListener(private val owner: Any, private val index: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (owner) {
            // Leaving the form: its state is checked again, quietly.
            is AlternativeLoginCreatePasswordFragment -> if (!hasFocus) owner.validateForm(false)
        }
    }
}
