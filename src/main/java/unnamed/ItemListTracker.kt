/*
 * Each call logs one Firebase Analytics event whose bundle carries the list's name and the item
 * count; for example, three items under "search" give items = 3.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.syverio.appcompania.models.myshopping.plp.PlpItem

/** Logs "view_item_list" for the items a product list shows. */
class ItemListTracker(private val app: Application) {
    fun track(items: List<PlpItem>, listName: String) {
        val bundle = Bundle()
        bundle.putString("item_list_name", listName)
        bundle.putInt("items", items.size)
        FirebaseAnalytics.getInstance(app).logEvent("view_item_list", bundle)
    }
}
