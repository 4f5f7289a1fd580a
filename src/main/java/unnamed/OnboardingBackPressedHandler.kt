/*
 * Closes the wallet when back is pressed on its onboarding; the callback argument itself is not
 * used.
 */
package unnamed

import androidx.activity.OnBackPressedCallback
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import com.syverio.appcompania.views.wallet.fragment.onboarding.OnboardingFragment

/** Back on the wallet's onboarding: the wallet is left. */
class OnboardingBackPressedHandler(private val fragment: OnboardingFragment) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        // Outside a WalletActivity the press does nothing.
        val activity = fragment.activity as? WalletActivity ?: return
        // prepareFinish runs before finish.
        activity.prepareFinish()
        activity.finish()
    }
}
