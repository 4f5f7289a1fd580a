package unnamed

import android.content.Context
import repository.catalog.CatalogRepository

/**
 * The fashion product search, page by page: Catalog.searchCategoryProducts over the range
 * from..to of the repository's pagination; the products found so far are kept for the list.
 */
class FashionSearchProductsGraphQlCacheUseCase(val context: Context, val catalogRepository: CatalogRepository) {

    interface Listener {
        fun onSearchSuccess(searchDataAndFrom: Pair<CategoryProducts, Int>)
        fun onSearchError(listSharedError: List<ServiceError>)
        fun onNetworkError()
    }

    /** The search's pages and the products already loaded. */
    val repository = Repository()

    /** The session the searches are made for: the stored order form's id. */
    val sessionIdProvider = SessionIdProvider()

    inner class SessionIdProvider {
        fun getSessionId(): String = SharedPreferenceUtils.getOrderForm(context)?.id ?: ""
    }

    inner class Repository {
        private var from = 0
        val products = mutableListOf<Product>()

        fun getFrom(): Int = from

        fun getTo(): Int = from + PAGE_SIZE - 1

        fun clearProducts() = products.clear()

        fun resetPagination() {
            from = 0
        }

        fun searchProducts(
            compressed: Boolean,
            iaccessToken: String,
            accessToken: String,
            vtexSegment: String,
            searchKeyword: String,
            from: Int,
            to: Int,
            orderBy: String,
            link: String,
            map: String,
            hasCoverageForBuyAndPickup: Boolean,
            version: Int,
            useCache: Boolean,
            sessionId: String,
            success: (CategoryProducts) -> Unit,
            failure: (List<ServiceError>) -> Unit
        ) {
            catalogRepository.searchCategoryProducts(
                Environment.PROD, iaccessToken, accessToken, "exito", vtexSegment, searchKeyword,
                from, to, orderBy, link, map, null,
                { categoryProducts ->
                    products.addAll(categoryProducts.products)
                    this.from = to + 1
                    success(categoryProducts)
                },
                failure,
                null
            )
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
