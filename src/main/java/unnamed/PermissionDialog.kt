package unnamed

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.syverio.appcompania.R

/** Says that saving the receipt needs the storage permission, with a way to the app's settings. */
class PermissionDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.check_price_permissions_external_store_description)
            .setPositiveButton(R.string.text_wallet_permission_settings) { _, _ -> openAppSettings(requireContext()) }
            .setNegativeButton(R.string.text_wallet_permission_cancel, null)
            .create()
}
