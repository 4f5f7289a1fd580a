package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.wallet.fragment.qr.WalletQRCodeReaderFragment

/**
 * The QR reader's scan states. 1 a code that is not a wallet QR: the reader says so and scans
 * again. 0 no session tokens: the reader is left.
 */
class ScanStateObserver(private val fragment: WalletQRCodeReaderFragment, private val index: Int) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        if (value != true || !fragment.isAdded) return
        when (index) {
            1 -> {
                fragment.viewModel.showScanError.value = false
                fragment.viewModel.scanProcessed = false
                showMessage(fragment.getString(com.syverio.appcompania.R.string.text_wallet_qr_invalid), fragment.requireContext())
                fragment.viewModel.startScan()
            }
            0 -> fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }
}
