package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.initialaccess.fragments.AccessFragment
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCodeOtpFragment
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/**
 * "Next" click handler shared by several screens: the owner is the screen and index tells which of
 * its buttons this is.
 */
class NextButtonClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Family group: "Guardar y continuar".
        if (owner is com.syverio.appcompania.views.healthylife.fragments.HealthyLifeFamilyGroupFragment) return FamilyGroupEvents.onClick(owner, "next")
        when (owner) {
            // Access screen, "register": the account form, in its create flow.
            is AccessFragment -> owner.findNavController().navigate(AccessToAccountAction())
            // Account form, "continue": to the login (create flow) or log out (update flow).
            is CreateAccountFragment -> owner.onContinueClicked()
            // Alternative code screen, "continue": a six-digit code is checked.
            is AlternativeLoginCodeOtpFragment -> owner.binding.viewModel?.let { if (it.isCodeValid()) it.validateOTP() }
            // Alternative create-password screen, "next": the password fields show.
            is AlternativeLoginCreatePasswordFragment -> owner.binding.viewModel?.mostrar?.value = true
            // The price checker's temporary list, the toolbar's button (8): back to the checker.
            is com.syverio.appcompania.views.checkprice.fragments.CheckPriceTemporaryList -> owner.findNavController().popBackStack()
        }
    }
}
