package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.syverio.appcompania.views.initialaccess.fragments.CodeOtpFragment

/**
 * Focus handler shared by several screens: the owner is the screen and index tells which of its
 * fields this is.
 */
class FocusChangeListener(private val owner: Any, private val index: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (owner) {
            // The code box: the keyboard comes up with the focus.
            is CodeOtpFragment -> if (hasFocus) {
                val keyboard = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                keyboard?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
