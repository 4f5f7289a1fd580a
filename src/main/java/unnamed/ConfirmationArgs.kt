package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syverio.appcompania.models.wallet.PaymentInfo
import com.syverio.appcompania.models.wallet.QRInfo

/** The QR annulment's arguments: the QR paid and the payment's receipt (its transaction to annul). */
data class ConfirmationArgs(val qrInfo: QRInfo?, val paymentInfo: PaymentInfo? = null) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putSerializable("qrInfo", qrInfo)
        putSerializable("paymentInfo", paymentInfo)
    }

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): ConfirmationArgs = ConfirmationArgs(
            bundle.getSerializable("qrInfo") as? QRInfo,
            bundle.getSerializable("paymentInfo") as? PaymentInfo
        )
    }
}
