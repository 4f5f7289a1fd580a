package unnamed

import android.util.Log
import com.syverio.appcompania.models.myshopping.plp.PlpItem

/** The AppsFlyer events of a product list's cart taps (no AppsFlyer here: they are logged). */
class AppsFlyerTracker {
    private val events = ArrayList<String>()

    fun clear() = events.clear()

    fun trackEvent(item: PlpItem, index: Int, eventName: String) {
        events.add(eventName)
        Log.d("AppsFlyerTracker", "$eventName ${item.itemId} $index")
    }
}
