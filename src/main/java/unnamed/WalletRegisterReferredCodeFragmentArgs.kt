/*
 * Only reads arguments back: a code stored under "referredCode" is restored, and an absent or
 * differently typed value yields null.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syverio.appcompania.models.wallet.WalletReferredCode

/** Arguments of the referral-code screen: the code entered before, if any. */
data class WalletRegisterReferredCodeFragmentArgs(val referredCode: WalletReferredCode? = null) : NavArgs {
    companion object {
        /**
         * Static, so navArgs() can find fromBundle by reflection.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): WalletRegisterReferredCodeFragmentArgs =
            WalletRegisterReferredCodeFragmentArgs(
                @Suppress("DEPRECATION") (bundle.getSerializable("referredCode") as? WalletReferredCode)
            )
    }
}
