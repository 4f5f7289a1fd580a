package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.initialaccess.fragments.CodeOtpFragment
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCodeOtpFragment

/**
 * Observer of a code screen's errors: the owner is the screen and index tells which of its values
 * this is.
 */
class OtpErrorObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (value != true) return
        when (owner) {
            is CodeOtpFragment -> when (index) {
                // No connection for the code check.
                0 -> {
                    owner.manageLoading(false)
                    owner.handleError(owner.getString(R.string.create_account_network_error))
                }
                // The new code could not be sent.
                1 -> owner.binding.codeErrorText.apply {
                    setText(R.string.otp_error_not_sent)
                    visibility = View.VISIBLE
                }
            }
            is AlternativeLoginCodeOtpFragment -> when (index) {
                // The code was refused.
                0 -> owner.binding.tvError.apply {
                    setText(R.string.otp_error_code)
                    visibility = View.VISIBLE
                }
                // Another code could not be sent.
                1 -> owner.binding.tvError.apply {
                    setText(R.string.otp_error_not_sent)
                    visibility = View.VISIBLE
                }
            }
        }
    }
}
