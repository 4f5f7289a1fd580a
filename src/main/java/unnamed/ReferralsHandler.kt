package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Gives a screen the user's referral link to share (kept under "referralLink" in the app's
 * preferences), once the screen is started.
 */
class ReferralsHandler(
    private val context: Context,
    private val scope: CoroutineScope,
    private val repository: Any,
    private val owner: LifecycleOwner
) {
    fun start(callback: (String?) -> Unit) {
        scope.launch {
            callback(SharedPreferenceUtils.getPreferences(context).getString("referralLink", null))
        }
    }
}
