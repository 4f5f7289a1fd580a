package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog

/** A permission dialog's cancel button (index 4: the contacts dialog of the send screen): closes it. */
class AlertButtonListener(private val dialog: AlertDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
