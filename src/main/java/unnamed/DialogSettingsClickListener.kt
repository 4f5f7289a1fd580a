package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.views.findus.FindUsFragment

/** "App settings" of Find us' permissions dialog (2): the dialog closes and the app's settings open. */
class DialogSettingsClickListener(private val dialog: AlertDialog?, private val fragment: FindUsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog?.dismiss()
        openAppSettings(fragment.requireContext())
    }
}
