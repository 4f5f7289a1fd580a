package unnamed

import androidx.activity.OnBackPressedCallback
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import com.syverio.appcompania.views.wallet.fragment.otp.OTPWalletFragment

/** Back on the wallet's SMS code screen: the wallet is left. */
class OtpBackPressedHandler(private val fragment: OTPWalletFragment) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        val activity = fragment.activity as? WalletActivity ?: return
        activity.prepareFinish()
        activity.finish()
    }
}
