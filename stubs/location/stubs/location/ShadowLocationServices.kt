/*
 * Stand-in for Google Play services' fused location provider, which Robolectric (the host here)
 * does not have: without it the client's tasks fail for want of the services. Registered in
 * robolectric.properties for the tests and the start command, it hands the app a client whose
 * last position is the device's location manager's (GPS, else network), the position a test or
 * the start command gives Robolectric's location manager. Nothing else of the client is called.
 */
package stubs.location

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LocationServices::class)
class ShadowLocationServices {

    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient = deviceClient(activity)

        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = deviceClient(context)

        private fun deviceClient(context: Context): FusedLocationProviderClient {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val type = FusedLocationProviderClient::class.java
            return Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
                when (method.name) {
                    "getLastLocation" -> Tasks.forResult(
                        manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                            ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    )
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    "toString" -> "device location"
                    else -> Tasks.forException<Any>(UnsupportedOperationException(method.name))
                }
            } as FusedLocationProviderClient
        }
    }
}
