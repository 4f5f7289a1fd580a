package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.initialaccess.fragments.CodeOtpFragment

/**
 * Observer of what happens on a code screen: the owner is the screen and index tells which of its
 * values this is.
 */
class OtpEventObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is CodeOtpFragment -> when (index) {
                // While the code is checked, it cannot be changed.
                0 -> owner.binding.codeInput.isEnabled = value != true
                // The code as typed: the error goes, and six digits are checked at once.
                1 -> {
                    val viewModel = owner.viewModel
                    if (!(value as? String).isNullOrEmpty()) {
                        owner.binding.codeErrorText.apply {
                            visibility = View.GONE
                            setText(R.string.otp_error_code)
                        }
                    }
                    if (viewModel.isCodeValid() && viewModel.isLoading.value != true) viewModel.validateOTP()
                }
            }
        }
    }
}
