package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.initialaccess.fragments.RecoverPasswordEmailFragment

/**
 * Observer of a screen's form state: the owner is the screen and index tells which of its values
 * this is.
 */
class ProfileStateObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            // Recovery email: the send button looks ready once the email looks valid.
            is RecoverPasswordEmailFragment -> owner.binding.sendButton.alpha = if (value == true) 1f else 0.5f
        }
    }
}
