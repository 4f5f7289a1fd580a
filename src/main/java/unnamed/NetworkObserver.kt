package unnamed

import android.view.Gravity
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.wallet.activity.WalletActivity

/** The wallet's connection (15): offline, a message says so and the loading is closed. */
class NetworkObserver(private val activity: WalletActivity, private val index: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) return
        activity.dismissDialog()
        ToastUtils.show(activity.getString(R.string.text_wallet_no_connection), activity, Gravity.BOTTOM, R.drawable.background_black, 14f)
    }
}
