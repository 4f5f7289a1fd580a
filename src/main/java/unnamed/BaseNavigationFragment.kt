package unnamed

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/** Base of the form screens that move on through the nav graph (SOAT consult). */
abstract class BaseNavigationFragment : Fragment() {

    /** Closes the soft keyboard. */
    fun hideKeyboard() {
        val view = activity?.currentFocus ?: view ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
