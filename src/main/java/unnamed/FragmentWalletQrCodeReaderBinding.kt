/*
 * Holds the QR reader screen's camera preview, view finder, viewport hole and back button.
 * viewModel is a plain field: setting it calls no bindViewModel, nothing is observed and there is
 * no render, so the screen's code drives these views itself.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.views.wallet.utils.WalletQrViewPortHole

/** Binding of fragment_wallet_qr_code_reader: the camera's preview, the view finder, its viewport hole and the back button. */
class FragmentWalletQrCodeReaderBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val previewView: View = root.findViewById(R.id.previewView)
    val scanViewFinder: View = root.findViewById(R.id.scanViewFinder)
    val viewPortHole: WalletQrViewPortHole = root.findViewById(R.id.viewPortHole)
    val backButton: View = root.findViewById(R.id.backButton)

    var viewModel: WalletQRCodeReaderViewModel? = null

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentWalletQrCodeReaderBinding(bindingComponent, view)

        /**
         * Inflates the layout and passes it to bind with no binding component.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflater.inflate(R.layout.fragment_wallet_qr_code_reader, parent, attach), null)
    }
}
