package unnamed

import android.view.View
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment

/**
 * Focus handler of a screen's document type picker: the owner is the screen and index tells which of its
 * lambdas this is.
 */
class DocTypeFocusListener(private val owner: Any, private val index: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (owner) {
            // Account form: the list opens as soon as the field takes focus (it takes no typing).
            is CreateAccountFragment -> if (hasFocus) owner.binding.docTypeDropdown.showDropDown()
        }
    }
}
