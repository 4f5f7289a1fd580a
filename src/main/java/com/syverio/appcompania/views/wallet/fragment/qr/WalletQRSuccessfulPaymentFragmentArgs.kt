/*
 * Moves the payment info into and out of a navigation Bundle under the key "paymentInfo", as a
 * Serializable value.
 */
package com.syverio.appcompania.views.wallet.fragment.qr

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syverio.appcompania.models.wallet.PaymentInfo

/** Arguments of the QR payment's receipt: the payment made. */
data class WalletQRSuccessfulPaymentFragmentArgs(val paymentInfo: PaymentInfo?) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putSerializable("paymentInfo", paymentInfo) }

    companion object {
        /**
         * A missing key, or a value of another type, gives a null paymentInfo instead of an
         * exception.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): WalletQRSuccessfulPaymentFragmentArgs =
            WalletQRSuccessfulPaymentFragmentArgs(bundle.getSerializable("paymentInfo") as? PaymentInfo)
    }
}
