package unnamed

import android.widget.Toast
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R

/** Base of the password screens: the handlers of BaseBindingFragment, and these. */
abstract class BaseAuthFragment : BaseBindingFragment() {

    /** Whether the form may be sent: the confirm button takes taps. */
    open fun authFormHandler(valid: Boolean?) {
        viewById(R.id.confirmButton)?.isEnabled = valid != false
    }

    /** true goes back a step; directions navigate. */
    open fun navigation(event: Any?) {
        if (event == true) {
            manageLoading(false)
            findNavController().popBackStack()
        } else {
            handleAuthResponse(event)
        }
    }

    /** The password was saved. */
    open fun success(profile: Any?) {
        if (profile == null || context == null) return
        Toast.makeText(requireContext(), R.string.new_password_saved, Toast.LENGTH_SHORT).show()
    }
}
