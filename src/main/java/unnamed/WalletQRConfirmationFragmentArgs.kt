/*
 * Passes the scanned QR's information through a Bundle under "qrInfo"; a missing or differently
 * typed value comes back as null instead of failing.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syverio.appcompania.models.wallet.QRInfo

/** The QR payment summary's argument: the scanned QR's information. */
data class WalletQRConfirmationFragmentArgs(val qrInfo: QRInfo?) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putSerializable("qrInfo", qrInfo) }

    companion object {
        /**
         * Static for navArgs()' reflective lookup.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): WalletQRConfirmationFragmentArgs =
            WalletQRConfirmationFragmentArgs(@Suppress("DEPRECATION") (bundle.getSerializable("qrInfo") as? QRInfo))
    }
}
