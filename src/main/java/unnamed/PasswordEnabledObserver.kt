package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/**
 * Observer of whether a password form may be sent: the owner is the screen and index tells which of
 * its values this is.
 */
class PasswordEnabledObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is AlternativeLoginCreatePasswordFragment -> {
                val viewModel = owner.binding.viewModel ?: return
                // 0: the form is valid; 1: the password is being sent. The button takes taps when
                // the form is valid and nothing is being sent.
                owner.binding.ctEndNewPassword.isEnabled =
                    viewModel.enableTextView.value == true && viewModel.validatePassTalkback.value != true
                if (index == 1) owner.binding.ctBack.isEnabled = value != true
            }
        }
    }
}
