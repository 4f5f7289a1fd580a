package unnamed

import android.view.View
import com.syverio.appcompania.views.wallet.fragment.qr.WalletQRConfirmationFragment

/** The QR payment summary's "Pagar" (21): pays the scanned QR. */
class PayClickListener(private val fragment: WalletQRConfirmationFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.viewModel.pay()
    }
}
