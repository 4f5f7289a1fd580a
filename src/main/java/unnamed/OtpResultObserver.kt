package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.initialaccess.fragments.CodeOtpFragment

/**
 * Observer of a code screen's results: the owner is the screen and index tells which of its values
 * this is.
 */
class OtpResultObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is CodeOtpFragment -> when (index) {
                // The code was refused: the screen says so under the code.
                0 -> owner.binding.codeErrorText.visibility = if (value == true) View.VISIBLE else View.GONE
                // A new code (a new reference): the old one no longer counts, so the box empties.
                1 -> if (!owner.viewModel.otpInput.value.isNullOrEmpty()) owner.viewModel.otpInput.value = ""
            }
        }
    }
}
