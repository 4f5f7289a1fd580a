package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCodeOtpFragment

/**
 * Observer of whether a code screen's buttons take taps: the owner is the screen and index tells
 * which of its values this is.
 */
class OtpEnabledObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is AlternativeLoginCodeOtpFragment -> when (index) {
                // The code can be sent.
                0 -> owner.binding.btButton.isEnabled = value == true
                // Another code can be asked for.
                1 -> owner.binding.ctButton.isEnabled = value == true
            }
        }
    }
}
