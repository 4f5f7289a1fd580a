package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import com.syverio.appcompania.views.wallet.fragment.qr.WalletQRCodeReaderFragment

/** The QR reader's dialogs: 1 the loading dialog while a code is checked; 0 a dialog closed when asked. */
class ScanDialogObserver(private val fragment: WalletQRCodeReaderFragment, private val index: Int) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        val activity = fragment.activity as? WalletActivity ?: return
        when (index) {
            1 -> if (value == true) activity.showDialog() else activity.dismissDialog()
            0 -> if (value == false) fragment.dismissDialog()
        }
    }
}
