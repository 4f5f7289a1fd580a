package unnamed

import android.view.KeyEvent
import android.widget.TextView
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/** Keyboard action of a password field: the owner is the screen and index tells which field this is. */
class PasswordEditorActionListener(private val owner: Any, private val index: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (owner) {
            // The confirmation is done: the form is checked, showing what is wrong; the keyboard
            // still handles the action.
            is AlternativeLoginCreatePasswordFragment -> owner.validateForm(true)
        }
        return false
    }
}
