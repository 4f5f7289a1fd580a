package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment

/**
 * Observer shared by several screens: the owner is the screen and index tells which of its
 * observed values this is.
 */
class TextObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is com.syverio.appcompania.views.profile.fragments.MyAddressFragment -> MyAddressEvents.onText(owner, index, value)
            is CreateAccountFragment -> when (index) {
                // Address (the phone field) and session token.
                0, 1 -> owner.updateSubmitButton()
                // Birth year: the day list follows the year (and month) picked.
                2 -> {
                    owner.birthDay = value as? String ?: ""
                    owner.hasBirthYear = owner.birthDay.isNotEmpty()
                    owner.updateDayDropdown()
                    owner.validateAge()
                    owner.updateSubmitButton()
                }
            }
        }
    }
}
