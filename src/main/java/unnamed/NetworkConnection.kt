/*
 * Reads connectivity when first observed, then follows the default network through a callback
 * registered only while observed; callback events are posted, since they need not arrive on the
 * main thread.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.LiveData

/** Whether the device is online: true while the active network reaches the internet. */
class NetworkConnection(application: Application) : LiveData<Boolean>() {

    private val manager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = postValue(true)
        // Losing one network rereads the active one, so a switch to another network still reports
        // true.
        override fun onLost(network: Network) = postValue(isOnline())
    }

    private fun isOnline(): Boolean {
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    override fun onActive() {
        value = isOnline()
        manager.registerDefaultNetworkCallback(callback)
    }

    override fun onInactive() {
        manager.unregisterNetworkCallback(callback)
    }
}
