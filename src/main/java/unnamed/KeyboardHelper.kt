/*
 * Gives the text box focus first, then asks the input method manager to show the keyboard for that
 * box.
 */
package unnamed

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment

/** Opens the soft keyboard on a screen's text box. */
object KeyboardHelper {
    fun showKeyboard(fragment: Fragment, editText: EditText) {
        // Focus comes before showSoftInput, which acts on the view that has focus.
        editText.requestFocus()
        val manager = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
