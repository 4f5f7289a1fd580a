package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/** A permission dialog's configure button (11: the contacts dialog of the send screen): closes it and opens the app's settings. */
class AlertFragmentClickListener(private val dialog: AlertDialog, private val fragment: Fragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        openAppSettings(fragment.requireContext())
    }
}
