package unnamed

import android.app.AlertDialog
import android.view.View
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R

/**
 * Base of the login screens built from a data-binding layout: their view models come from the
 * app's factory, and these handlers show what the view models tell (where to go, loading, errors).
 */
abstract class BaseBindingFragment : BaseAccessFragment() {

    /** A step of the login: a NavDirections (or an Event of one, handled once) to navigate by. */
    open fun handleAuthResponse(state: Any?) {
        val directions = (if (state is Event<*>) state.getContentIfNotHandled() else state) as? NavDirections ?: return
        findNavController().navigate(directions)
    }

    open fun manageLoading(loading: Boolean?) {
        (activity as? BaseBindingActivity<*>)?.setLoading(loading == true)
    }

    /** Requests running: the loading dialog shows while there is one. */
    open fun setQuantity(count: Int?) = manageLoading((count ?: 0) > 0)

    /** An error message (or an Event of one, shown once) in a dialog. */
    open fun handleError(error: Any?) {
        val message = (if (error is Event<*>) error.getContentIfNotHandled() else error) as? String
        if (message.isNullOrEmpty() || context == null) return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.alert_error)
            .setMessage(message)
            .setPositiveButton(R.string.general_accept, null)
            .show()
    }

    /** The user a code went to: recorded for analytics. */
    open fun grantAccess(user: UserProfile?) {
        if (user == null || context == null) return
        FirebaseAnalyticsHelper(requireContext()).logEvent("codigo_enviado", javaClass.simpleName, "Login")
    }

    /** The view with this id in the screen, if the screen has one. */
    protected fun viewById(id: Int): View? = view?.findViewById(id)
}
