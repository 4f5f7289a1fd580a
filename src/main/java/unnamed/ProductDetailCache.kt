package unnamed

/** The details of products already asked for (a list's products), by id. */
class ProductDetailCache {
    val products = mutableMapOf<String, Product>()

    fun put(details: List<Product>) {
        details.forEach { products[it.id] = it }
    }
}
