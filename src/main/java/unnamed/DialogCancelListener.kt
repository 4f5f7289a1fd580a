package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog

/** The cancel row of the QR annulment's dialog (10): the dialog closes and the action runs. */
class DialogCancelListener(private val dialog: AlertDialog, private val action: () -> Unit, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        action()
    }
}
