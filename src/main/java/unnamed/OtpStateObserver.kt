package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.initialaccess.fragments.CodeOtpFragment
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCodeOtpFragment
import com.syverio.appcompania.views.alternativelogin.fragments.openSession

/**
 * Observer of a code screen's request state: the owner is the screen and index tells which of its
 * values this is.
 */
class OtpStateObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is CodeOtpFragment -> when (index) {
                // The code check is running: the loading dialog.
                0 -> owner.manageLoading(value == true)
                // A new code went out.
                1 -> if (value == true) Toast.makeText(owner.requireContext(), R.string.otp_resent, Toast.LENGTH_SHORT).show()
            }
            is AlternativeLoginCodeOtpFragment -> when (index) {
                // A new code went out.
                0 -> if (value == true) Toast.makeText(owner.requireContext(), R.string.otp_resent, Toast.LENGTH_SHORT).show()
                // The code was accepted: the session of its login opens.
                1 -> if (value is ClientProfileData) owner.openSession(value)
            }
        }
    }
}
