package unnamed

import android.view.View
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCodeOtpFragment
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/**
 * "Continue" click handler shared by several screens: the owner is the screen and index tells which
 * of its buttons this is.
 */
class ContinueButtonClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Family group: "Omitir por ahora".
        if (owner is com.syverio.appcompania.views.healthylife.fragments.HealthyLifeFamilyGroupFragment) return FamilyGroupEvents.onClick(owner, "continue")
        when (owner) {
            // Alternative code screen: another code to the same cellphone.
            is AlternativeLoginCodeOtpFragment -> owner.binding.viewModel?.sendOTP()
            // Alternative create-password screen: a valid form sets the password.
            is AlternativeLoginCreatePasswordFragment -> if (owner.validateForm(true)) owner.binding.viewModel?.setPassword()
        }
    }
}
