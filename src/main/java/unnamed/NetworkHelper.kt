package unnamed

import android.content.Context

/** NetworkChecker for callers that get it injected as an instance. */
class NetworkHelper {
    fun isConnected(context: Context): Boolean = NetworkChecker.isConnected(context)
}
