/*
 * Stand-in for the Google map's renderer (Play services' maps module, which Robolectric does not
 * have: without it SupportMapFragment never hands its map). Registered in robolectric.properties
 * for the tests and the start command, it hands the app a GoogleMap that keeps the markers added
 * to it (their position, title and icon) in `markers`. Nothing else of the map is called.
 */
package stubs.maps

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.MarkerOptions
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SupportMapFragment::class)
class ShadowSupportMapFragment {

    /** The markers added to this fragment's map, as the app gave them. */
    val markers = mutableListOf<MarkerOptions>()

    private val map by lazy {
        val type = IGoogleMapDelegate::class.java
        GoogleMap(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (method.name == "addMarker") markers.add(args[0] as MarkerOptions)
            null
        } as IGoogleMapDelegate)
    }

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
}
