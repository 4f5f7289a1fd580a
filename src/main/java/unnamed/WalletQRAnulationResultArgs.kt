/*
 * Moves the annulled payment through a Bundle under the key "paymentInfo", which toBundle and
 * fromBundle must keep in step.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syverio.appcompania.models.wallet.PaymentInfo

/** Arguments of the QR annulment's receipt: the payment annulled. */
data class WalletQRAnulationResultArgs(val paymentInfo: PaymentInfo?) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putSerializable("paymentInfo", paymentInfo) }

    companion object {
        /**
         * Static, so navArgs() can find fromBundle by reflection.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): WalletQRAnulationResultArgs =
            WalletQRAnulationResultArgs(bundle.getSerializable("paymentInfo") as? PaymentInfo)
    }
}
