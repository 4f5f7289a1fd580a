package unnamed

import android.widget.CompoundButton
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment

/**
 * Check handler of a screen's personal-data (privacy) consent box: the owner is the screen and
 * index tells which of its lambdas this is.
 */
class PrivacyCheckedListener(private val owner: Any, private val index: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (owner) {
            // Account form: the view model's consent flag (isRegistered) follows the box; checking
            // it clears the box's error look.
            is CreateAccountFragment -> {
                owner.binding.getViewModel()?.isRegistered?.value = isChecked
                if (isChecked) owner.setupPrivacyTerms(isError = false)
            }
        }
    }
}
