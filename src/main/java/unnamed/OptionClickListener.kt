package unnamed

import android.view.View
import com.syverio.appcompania.views.wallet.fragment.qr.WalletQRCodeReaderFragment

/** The close button of the QR reader's camera-permission dialog (16): the dialog closes and the reader is left. */
class OptionClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val fragment = owner as? WalletQRCodeReaderFragment ?: return
        fragment.dismissPermissionsDialog()
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
    }
}
