package unnamed

import android.widget.CompoundButton
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment

/**
 * Check handler of a screen's terms-and-conditions box: the owner is the screen and index tells
 * which of its lambdas this is.
 */
class TermsCheckedListener(private val owner: Any, private val index: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (owner) {
            // Account form: the view model's terms flag follows the box; checking it clears the
            // box's error look.
            is CreateAccountFragment -> {
                owner.binding.getViewModel()?.isAccepted?.value = isChecked
                if (isChecked) owner.setupTermsAndConditions(isError = false)
            }
        }
    }
}
