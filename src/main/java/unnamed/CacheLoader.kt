package unnamed

/**
 * Loads the price checker's temporary list from the local cache (what CheckoutCache saved under
 * "CPL1"): its checked products, or null when none is kept. remove(key) on the cache drops it.
 */
object CacheLoader {
    fun load(cache: CacheSDK): Any? = ProductCacheReader.readCheckedProducts(cache)
}
