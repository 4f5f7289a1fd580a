package unnamed

import android.content.Context

/** Connectivity check of the discount screens. */
object NetworkUtils {
    fun isConnected(context: Context): Boolean = NetworkChecker.isConnected(context)
}
