package unnamed

import com.google.android.gms.tasks.OnSuccessListener
import com.syverio.appcompania.views.findus.FindUsFragment
import com.syverio.appcompania.views.wallet.activity.WalletActivity

/** The location settings allow the request (14): the screen in front, if it is Find us, asks for the location. */
class SettingsSuccessListener(private val activity: WalletActivity, private val index: Int) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        val fragment = activity.getVisibleFragment()?.childFragmentManager?.fragments?.firstOrNull()
        if (fragment is FindUsFragment) fragment.requestLocation(false)
    }
}
