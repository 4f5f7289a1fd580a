package unnamed

/** The details of products already asked for (a list's products), by id. */
class ProductDetailCache {
    val products = mutableMapOf<String, Product>()

    /** Forgets them (the delivery address changed, so prices and stock may differ). */
    fun clear() = products.clear()

    fun put(details: List<Product>) {
        details.forEach { products[it.id] = it }
    }
}
