package unnamed

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.initialaccess.fragments.AccessFragment
import com.syverio.appcompania.views.initialaccess.fragments.RecoverPasswordEmailFragment
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCodeOtpFragment
import com.syverio.appcompania.views.alternativelogin.fragments.showLoading

/**
 * Observer of a loaded value: onSuccess receives each value, unless the screen (context) is
 * already finishing or destroyed. In its (owner, index) form it is the loading observer that a
 * screen shares with others: the owner is the screen and index tells which of its values this is.
 */
class LoadingObserver<T>(
    private val context: Context? = null,
    private val onSuccess: (T) -> Unit = {}
) : Observer<T> {

    private var owner: Any? = null
    private var index: Int = -1
    private var loadingDialog: AlertDialog? = null

    constructor(owner: Any, index: Int) : this() {
        this.owner = owner
        this.index = index
    }

    override fun onChanged(value: T) {
        // Family group: the profile got (20).
        (owner as? com.syverio.appcompania.views.healthylife.fragments.HealthyLifeFamilyGroupFragment)?.let { return FamilyGroupEvents.onChanged(it, index, value) }
        when (val screen = owner) {
            // Buy and pick up (16): isStoreSavedState, shown by its binding.
            is com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrderShopFragment -> Unit
            // Access screen, guest session being prepared: a loading dialog.
            is AccessFragment -> showLoading(screen.requireActivity(), value == true)
            // Recovery email, code being sent.
            is RecoverPasswordEmailFragment -> screen.manageLoading(value == true)
            // Alternative code screen, a code being checked or sent.
            is AlternativeLoginCodeOtpFragment -> screen.showLoading(value == true)
            // Favourites: a favourite tapped, the product to open (its screen observes navigationLiveData).
            is com.syverio.appcompania.viewmodels.newlists.NewListsViewModel -> screen.navigationLiveData.value = value as? OrderItem
            // The wallet, its query running (24): its loading dialog.
            is com.syverio.appcompania.views.wallet.activity.WalletActivity -> if (value == true) screen.showDialog() else screen.dismissDialog()
            else -> {
                val activity = context as? Activity
                if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
                onSuccess(value)
            }
        }
    }

    private fun showLoading(activity: Activity, loading: Boolean) {
        if (loading) {
            if (loadingDialog == null) loadingDialog = createLoadingDialog(activity)
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }
}
