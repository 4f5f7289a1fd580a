package unnamed

import android.util.Log

/** The list's products read after an add: logged. */
class ProductAddCallback : (WishListProducts) -> Unit {
    override fun invoke(products: WishListProducts) {
        Log.d("lists", "list ${products.id}: ${products.name}")
    }

    companion object {
        val INSTANCE = ProductAddCallback()
    }
}
