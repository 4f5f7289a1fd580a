package unnamed

import com.syverio.appcompania.models.myshopping.PlpCategoriesItem
import repository.catalog.CatalogRepository

/**
 * The pages of a product list (category, subcategory, collection, brand or search): which
 * products the next page asks for (from, to), how many came and how many there are; each page is
 * asked for with Catalog.searchCategoryProducts. The category strip's facets come from
 * Catalog.getFacets.
 */
class SearchCategoryProducts(private val catalogRepository: CatalogRepository = CatalogRepository()) {

    /** How many products a list keeps at most. */
    var loadLimit = 0
    private val pageSize = 20
    private var loaded = 0
    private var total = -1

    fun getPageSize() = pageSize
    fun getPageNumber() = loaded / pageSize
    fun getFrom() = loaded
    fun getTo() = loaded + pageSize - 1
    fun pageFrom() = getFrom()
    fun pageTo() = getTo()

    /** A page came with count products of total. */
    fun setResults(count: Int, total: Int) {
        loaded += count
        this.total = total
    }

    /** No page asked for yet, or fewer products shown than there are (and than the limit). */
    /** How many products the list has in all (0 before the first page). */
    val totalCount: Int get() = total.coerceAtLeast(0)

    fun hasNextPage() = (total < 0 || loaded < total) && (loadLimit <= 0 || loaded < loadLimit)

    fun reset() {
        loaded = 0
        total = -1
    }

    fun restart() = reset()

    fun clear() = reset()

    fun search(
        iaccessToken: String,
        accessToken: String,
        regionId: String,
        fulltext: String,
        from: Int,
        to: Int,
        orderBy: String,
        link: String,
        map: String,
        deliveryAvailability: Boolean,
        customersCache: String,
        onSuccess: (CategoryProducts) -> Unit,
        onError: (List<Any>) -> Unit
    ) {
        catalogRepository.searchCategoryProducts(
            Environment.PROD, iaccessToken, accessToken, "exito", regionId, fulltext, from, to, orderBy,
            link, map, null, onSuccess, { errors -> onError(errors) }, null
        )
    }

    fun getProductsSearch(
        iaccessToken: String,
        accessToken: String,
        regionId: String,
        fulltext: String,
        from: Int,
        to: Int,
        orderBy: String,
        link: String,
        map: String,
        deliveryAvailability: Boolean,
        customersCache: String,
        onSuccess: (CategoryProducts) -> Unit,
        onError: (List<Any>) -> Unit
    ) = search(iaccessToken, accessToken, regionId, fulltext, from, to, orderBy, link, map, deliveryAvailability, customersCache, onSuccess, onError)

    /** The categories under link (department/category), as the strip above the list shows them. */
    fun getFacets(
        iaccessToken: String,
        accessToken: String,
        regionId: String,
        link: String,
        onSuccess: (List<PlpCategoriesItem>) -> Unit,
        onError: (List<Any>) -> Unit
    ) {
        val map = link.split('/').indices.joinToString(",") { "category-${it + 1}" }
        catalogRepository.getFacets(
            Environment.PROD, iaccessToken, accessToken, "exito", regionId, "", link, map, "",
            { facets ->
                val categories = facets.filter { it.key == "category-${link.split('/').size + 1}" || it.name == "Categorías" }
                    .flatMap { facet -> facet.values.map { PlpCategoriesItem(it.name, it.quantity) } }
                onSuccess(categories)
            },
            { errors -> onError(errors) }
        )
    }

    /*----- lists: the frequent products' names for the pager (MyListsFrequentProductsViewModel) -----*/
    /** loadLimit under the frequent products' name. */
    var maxResults: Int
        get() = loadLimit
        set(value) { loadLimit = value }

    fun startIndex() = getFrom()
    fun endIndex() = getTo()

    /** A page came with count products of total. */
    fun updatePagination(count: Int, total: Int) = setResults(count, total)

    fun searchProducts(
        iaccessToken: String,
        accessToken: String,
        regionId: String,
        fulltext: String,
        from: Int,
        to: Int,
        orderBy: String,
        link: String,
        map: String,
        deliveryAvailability: Boolean,
        customersCache: String,
        onSuccess: (CategoryProducts) -> Unit,
        onError: (List<Any>) -> Unit
    ) = search(iaccessToken, accessToken, regionId, fulltext, from, to, orderBy, link, map, deliveryAvailability, customersCache, onSuccess, onError)
}
