package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Tells whether the device has a network connection. */
object NetworkChecker {
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return manager.activeNetworkInfo?.isConnected == true
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isConnected(context: Context): Boolean = isNetworkAvailable(context)

    /** The checker, for callers that reach it through an instance. */
    val instance: NetworkChecker
        get() = this

    fun check(context: Context): Boolean = isNetworkAvailable(context)

    fun checkConnection(context: Context): Boolean = isNetworkAvailable(context)

    /** The device's first non-loopback IPv4 address, or "" when it has none. */
    fun getIpAddress(): String = try {
        java.net.NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is java.net.Inet4Address }
            ?.hostAddress ?: ""
    } catch (e: Exception) {
        ""
    }
}
