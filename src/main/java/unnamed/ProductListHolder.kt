package unnamed

import com.syverio.appcompania.models.myshopping.plp.PlpItem

/** The products handed to the product list opened from the food home's "view more" (filled just before it opens). */
object ProductListHolder {
    val products = ArrayList<PlpItem>()
}
