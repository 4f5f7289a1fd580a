package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** androidx LocalBroadcastManager under the short names its callers use. */
class BroadcastManager private constructor(private val manager: LocalBroadcastManager) {

    /** LocalBroadcastManager.registerReceiver. */
    fun register(receiver: BroadcastReceiver, filter: IntentFilter) = manager.registerReceiver(receiver, filter)

    companion object {
        /** LocalBroadcastManager.getInstance. */
        fun get(context: Context): BroadcastManager = BroadcastManager(LocalBroadcastManager.getInstance(context))
    }
}
