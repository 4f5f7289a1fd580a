/*
 * Sends Firebase Analytics events for a product list. add_to_cart carries section "plp" and a
 * one-element items array built from the product and its position in the list. remove_from_cart
 * carries the order form id and the item id. trackProductAdded sends the same event as
 * logAddToCart.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.syverio.appcompania.models.myshopping.plp.PlpItem

/** The e-commerce analytics events of a product list (add to cart, remove from cart). */
class EcommerceEventHelper(context: Context) {
    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    private fun itemBundle(item: PlpItem, position: Int) = Bundle().apply {
        putString("item_id", item.itemId)
        putString("item_name", item.productTitle)
        // price is passed as the item's string, unchanged, and the position is widened to a Long
        // under "index".
        putString("price", item.price)
        putLong("index", position.toLong())
    }

    fun logAddToCart(item: PlpItem, position: Int) {
        firebaseAnalytics.logEvent("add_to_cart", Bundle().apply {
            putString("section", "plp")
            putParcelableArray("items", arrayOf(itemBundle(item, position)))
        })
    }

    fun trackProductAdded(item: PlpItem, position: Int) = logAddToCart(item, position)

    fun trackRemoveFromCart(orderFormId: String, itemId: String) {
        firebaseAnalytics.logEvent("remove_from_cart", Bundle().apply {
            putString("order_form_id", orderFormId)
            putString("item_id", itemId)
        })
    }
}
