package unnamed

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/**
 * Observer of what a password form shows: the owner is the screen and index tells which of its
 * values this is.
 */
class PasswordVisibilityObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is AlternativeLoginCreatePasswordFragment -> when (index) {
                // The password fields show, in place of "next".
                0 -> if (value == true) {
                    owner.binding.tbPassward.visibility = View.VISIBLE
                    owner.binding.tbConfirmPassward.visibility = View.VISIBLE
                    owner.binding.ctSendAgainEmail.visibility = View.GONE
                }
                // The passwords show as typed, or hidden.
                1 -> {
                    val method = if (value == true) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
                    owner.binding.tbPassward.editText?.transformationMethod = method
                    owner.binding.tbConfirmPassward.editText?.transformationMethod = method
                }
            }
        }
    }
}
