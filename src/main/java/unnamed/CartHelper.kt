package unnamed

import android.app.Application

/** The cart count kept in the app's storage ("cartItemsNumber"), as the list screens read it. */
class CartHelper(private val app: Application) {
    fun getCartCount(): Int = StorageDataHelper(app).getString("cartItemsNumber").toIntOrNull() ?: 0
}
