package unnamed

import android.content.Context

/** Whether the device has a network connection (NetworkChecker). */
fun Context.isNetworkAvailable(): Boolean = NetworkChecker.isNetworkAvailable(this)
