/*
 * Stand-in for the marker icons of the Google map's renderer (Play services' maps module, which
 * Robolectric does not have: without it BitmapDescriptorFactory is never initialized and throws).
 * Registered in robolectric.properties, it wraps the app's bitmap as the icon. Nothing else of the
 * factory is called.
 */
package stubs.maps

import android.graphics.Bitmap
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(BitmapDescriptorFactory::class)
class ShadowBitmapDescriptorFactory {

    companion object {
        @JvmStatic
        @Implementation
        fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(ObjectWrapper.wrap(image))
    }
}
