package unnamed

import com.syverio.appcompania.models.lists.ProductDetailLists

/**
 * What an observer built from a lambda runs (the price checker's temporary list observes its
 * products' events so): onProducts gets the products the event carries.
 */
class TemporaryListCallback(private val onProducts: (List<ProductDetailLists>) -> Unit) {
    fun accept(value: Any?) = onProducts((value as? List<*>).orEmpty().filterIsInstance<ProductDetailLists>())
}
