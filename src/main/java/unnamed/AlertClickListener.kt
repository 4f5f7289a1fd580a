package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog

/** A storage-permission dialog's cancel button (1 the annulment receipt, 2 the payment receipt): closes it. */
class AlertClickListener(private val dialog: AlertDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
