package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syverio.appcompania.models.lists.ProductCheckedLists

/** Reads the price checker's temporary list that CheckoutCache saved; null when none or empty. */
object ProductCacheReader {
    fun readCheckedProducts(cacheStore: CacheSDK): ArrayList<ProductCheckedLists>? {
        val json = cacheStore.getResponse(CheckoutCache.KEY, CheckoutCache.TYPE) ?: return null
        val list: ArrayList<ProductCheckedLists>? =
            Gson().fromJson(json, object : TypeToken<ArrayList<ProductCheckedLists>>() {}.type)
        return list?.takeIf { it.isNotEmpty() }
    }
}
