package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.views.wallet.fragment.qr.WalletQRCodeReaderFragment

/**
 * A dialog button. (fragment, 0): the QR reader's camera-permission dialog, cancel: the dialog
 * closes and the reader is left. (alertDialog, action, 10): the dialog closes and the action runs.
 */
class DialogClickListener private constructor(
    private val owner: Any?,
    private val dialog: AlertDialog?,
    private val action: (() -> Unit)?,
    private val index: Int
) : View.OnClickListener {

    constructor(owner: Any, index: Int) : this(owner, null, null, index)

    constructor(dialog: AlertDialog, action: () -> Unit, index: Int) : this(null, dialog, action, index)

    override fun onClick(v: View?) {
        dialog?.dismiss()
        action?.invoke()
        val owner = owner
        if (owner is WalletQRCodeReaderFragment && index == 0) {
            owner.dismissPermissionsDialog()
            owner.requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }
}
