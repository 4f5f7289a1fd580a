package unnamed

import android.view.View
import com.syverio.appcompania.views.wallet.fragment.qr.WalletQRConfirmationAnnulationFragment

/** The QR annulment's "Anular pago" (2): annuls the payment its arguments name. */
class CancelButtonListener(private val fragment: WalletQRConfirmationAnnulationFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.arguments?.let { fragment.viewModel.paymentInfo = ConfirmationArgs.fromBundle(it).paymentInfo }
        fragment.viewModel.cancelPayment()
    }
}
