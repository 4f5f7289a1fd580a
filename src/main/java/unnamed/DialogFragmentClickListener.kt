package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/** A storage-permission dialog's configure button (12 the annulment receipt, 13 the payment receipt): closes it and opens the app's settings. */
class DialogFragmentClickListener(private val dialog: AlertDialog, private val fragment: Fragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        openAppSettings(fragment.requireContext())
    }
}
