/*
 * Reacts to the wallet's maintenance parametrization only when it reports success with codigoModo
 * 2. It then closes the activity's current dialog, shows one that cannot be cancelled, finishes
 * the wallet on accept and registers the dialog through addOpenAlert.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.firebase.models.FBMaintenanceModeParametrization
import com.syverio.appcompania.views.wallet.activity.WalletActivity

/** The wallet's maintenance parametrization (14): in maintenance, a dialog says so and the wallet closes. */
class MaintenanceObserver(private val activity: WalletActivity, private val index: Int) : Observer<FBMaintenanceModeParametrization> {
    override fun onChanged(value: FBMaintenanceModeParametrization) {
        // A failed fetch, or a success with any other mode, leaves the wallet open.
        if (!(value.success && value.codigoModo == 2)) return
        activity.dismissDialog()
        // Because the dialog can't be cancelled, back or an outside tap does not close it, and the
        // accept button is the only way out.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.text_wallet_maintenance_title)
            .setMessage(R.string.mantemniendo_mode)
            .setCancelable(false)
            .setPositiveButton(R.string.general_accept) { _, _ -> activity.finish() }
            .show()
        activity.addOpenAlert(dialog)
    }
}
