/*
 * Passes a page request unchanged to the given SearchCategoryProducts and returns whatever its
 * search returns. The caller picks the page with from and to, and gets results through onSuccess
 * or errors through onError.
 */
package unnamed

/** Asks a product list's pager for its next page. */
object ProductPaginator {
    fun fetch(
        paginator: SearchCategoryProducts,
        accessToken: String,
        token: String,
        regionId: String,
        query: String,
        from: Int,
        to: Int,
        sortOrder: String,
        link: String,
        map: String,
        deliveryAvailability: Boolean,
        customersCache: String,
        onSuccess: (CategoryProducts) -> Unit,
        onError: (List<Any>) -> Unit
    ) = paginator.search(accessToken, token, regionId, query, from, to, sortOrder, link, map, deliveryAvailability, customersCache, onSuccess, onError)
}
