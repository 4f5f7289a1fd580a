package unnamed

import android.content.Intent
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.initialaccess.activities.AuthenticationActivity
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment
import com.syverio.appcompania.views.home.activities.MainActivity

/**
 * Observer shared by several screens: the owner is the screen and index tells which of its
 * observed values this is.
 */
class ToggleObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is CreateAccountFragment -> when (index) {
                // Last name.
                0 -> owner.updateSubmitButton()
                // Address (the phone field): a value clears the field's error.
                1 -> if (!(value as? String).isNullOrEmpty()) owner.binding.phoneField.resetError()
                // Account saved: a new account goes on to log in; a completed profile opens the home.
                2 -> if (value == true) {
                    val viewModel = owner.binding.getViewModel()
                    viewModel?.message?.value = null
                    if (viewModel?.flowStep == 1) {
                        val activity = owner.requireActivity()
                        (activity as? AuthenticationActivity)?.updateRequired = false
                        activity.startActivity(Intent(activity, MainActivity::class.java))
                        activity.finish()
                    } else {
                        owner.navigateToLogin()
                    }
                }
            }
        }
    }
}
