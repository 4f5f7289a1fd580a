package unnamed

import com.google.gson.Gson
import com.syverio.appcompania.models.lists.ProductCheckedLists

/**
 * The price checker's temporary list in the local cache: the checked products as JSON under the
 * key "CPL1" (type "CPL").
 */
object CheckoutCache {
    const val KEY = "CPL1"
    const val TYPE = "CPL"

    fun save(checkedProductList: List<ProductCheckedLists>, cacheStore: CacheSDK) {
        cacheStore.removeResponse(KEY, TYPE)
        cacheStore.saveResponse(KEY, TYPE, Gson().toJson(checkedProductList))
    }
}
