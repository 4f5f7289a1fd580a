/*
 * Declares the catalog repository's callback-based calls and builds the URL of each catalog
 * endpoint, every builder starting from getApiCatalog so that a change to the environment's base
 * or to the API path moves all endpoints at once. String query values pass through encodeQuery,
 * while numbers and booleans are written as plain text. Optional parameters are appended only when
 * non-null, joined with "?" or "&" according to whether a query has already started. In
 * getProductDetailUrl, for example, the encoded item id goes into the path, and identifier starts
 * the query itself when templateType is null. Implementations supply cacheSDK and tracer and
 * inherit default dispatchers, a content type, a client factory and a body reader, any of which
 * they may override.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import repository.tracer.TracerLogs

/**
 * Contract of the catalog repository: the calls its callers reach through the interface, and the
 * URL of every catalog endpoint. Each URL is getApiCatalog plus the endpoint's path.
 */
interface CatalogService {

    /**
     * Each implementation holds these; they are not set here, and cacheSDK may be null.
     */
    var cacheSDK: CacheSDK?
    var tracer: TracerLogs

    /** Where requests run, where their results are handed over, and the type they send and accept. */
    val IO: CoroutineDispatcher get() = Dispatchers.IO
    val Main: CoroutineDispatcher get() = Dispatchers.Main
    /**
     * Each read returns the library's application/json content type; implementations may override
     * any of these three getters.
     */
    val JSON: ContentType get() = ContentType.Application.Json

    /** A new client for one request, configured by block; the caller closes it. */
    fun httpClient(block: HttpClientConfig<*>.() -> Unit): HttpClient = HttpClient(block)

    /** The body of a response as text. */
    suspend fun HttpResponse.readBody(): String = bodyAsText()

    /**
     * These calls return nothing. Results arrive through success and failures through failure as a
     * list of ServiceError. The two token strings and partnerId are passed on every call.
     */
    fun addProductsUpdateWishList(enviroment: Environment, updateListRequest: UpdateListRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (UpdateListResponse) -> Unit, failure: (error: List<ServiceError>) -> Unit)
    fun addProductsWishList(enviroment: Environment, addProductsRequest: AddProductsRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (AddProductsResponse) -> Unit, failure: (error: List<ServiceError>) -> Unit)
    fun addWishList(enviroment: Environment, addListRequest: AddListRequest, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (AddListResponse) -> Unit, failure: (List<ServiceError>) -> Unit)
    /**
     * link comes after the two callbacks, so a trailing lambda would bind to link; callers must
     * pass failure inside the parentheses.
     */
    fun getCategoryProducts(enviroment: Environment, department: String, category: String, from: Int, to: Int, orderBy: String, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit, link: String?)
    fun getCollectionFacets(enviroment: Environment, idCollection: String, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (CollectionFacets) -> Unit, failure: (List<ServiceError>) -> Unit)
    fun getCollectionProducts(enviroment: Environment, idCollection: String, from: Int, to: Int, orderBy: String, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit)
    fun getDepartmentFacets(enviroment: Environment, department: String, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (DepartmentFacets) -> Unit, failure: (List<ServiceError>) -> Unit)
    fun getDepartmentProducts(enviroment: Environment, department: String, from: Int, to: Int, orderBy: String, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit)
    fun getDepartments(enviroment: Environment, levels: Int, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (List<Department>) -> Unit, failure: (List<ServiceError>) -> Unit)
    fun getMenu(enviroment: Environment, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (List<MenuItem>) -> Unit, failure: (List<ServiceError>) -> Unit)
    fun getProductsDetail(enviroment: Environment, products: List<String>, iAccessTokenBearer: String, accessToken: String, partnerId: String, vtexSegment: String, success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit)
    /**
     * getWishLists and getWishListCachedState take no vtexSegment, unlike the product and
     * department calls; value and page are the same pair that getWishListsUrl puts in its query.
     */
    fun getWishLists(enviroment: Environment, value: String, page: Int, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (WishList) -> Unit, failure: (List<ServiceError>) -> Unit)
    fun getWishListCachedState(enviroment: Environment, value: String, page: Int, iAccessTokenBearer: String, accessToken: String, partnerId: String, success: (CachedWishList) -> Unit, failure: (List<ServiceError>) -> Unit)
    /**
     * Here vtexSegment comes before partnerId, the reverse of the other calls that take both, so
     * positional callers must keep this order.
     */
    fun getWishListProducts(enviroment: Environment, id: String, amount: Int, page: Int, iAccessTokenBearer: String, accessToken: String, vtexSegment: String, partnerId: String, success: (WishListProducts) -> Unit, failure: (List<ServiceError>) -> Unit)

    /** Base of every catalog URL: the environment's backend plus the catalog API path. */
    fun getApiCatalog(enviromentConfig: Environment): String = "${enviromentConfig.baseUrl()}/app/v1/catalog"

    /** A query value as it goes into a URL (spaces and reserved characters escaped). */
    fun encodeQuery(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")

    // Wish lists
    fun postAddProductsUpdateWishListUrl(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/addproductsupdatewishlist"
    /**
     * Endpoints without parameters are the catalog base plus a fixed path, for example base +
     * /app/v1/catalog/addproductswishlist, with no query string.
     */
    fun postAddProductsWishListUrl(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/addproductswishlist"
    fun postAddWishListUrl(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/addwishlist"
    fun postUpdateWishListUrl(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/updatewishlist"
    fun deleteProductsWishListUrl(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/deleteproductswishlist"
    /**
     * The id is form-encoded, so an id such as "a b&c" goes out as id=a+b%26c and cannot split the
     * query.
     */
    fun deleteWishListUrl(enviromentConfig: Environment, id: String) = "${getApiCatalog(enviromentConfig)}/deletewishlist?id=${encodeQuery(id)}"
    /**
     * page is written as a decimal number without encoding, and value is encoded; value "x" with
     * page 2 gives .../wishlists?value=x&page=2.
     */
    fun getWishListsUrl(enviromentConfig: Environment, value: String, page: Int) =
        "${getApiCatalog(enviromentConfig)}/wishlists?value=${encodeQuery(value)}&page=$page"
    /**
     * amount and page follow id in that order as plain integers; only id is encoded.
     */
    fun getWishListProductsUrl(enviromentConfig: Environment, id: String, amount: Int, page: Int) =
        "${getApiCatalog(enviromentConfig)}/wishlistproducts?id=${encodeQuery(id)}&amount=$amount&page=$page"
    fun wishListProductsUrl(enviromentConfig: Environment, wishListId: String) =
        "${getApiCatalog(enviromentConfig)}/wishlistitems?wishListId=${encodeQuery(wishListId)}"
    fun smartWishListUrl(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/smartwishlist"
    fun getSmartWishListProductsUrl(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/smartwishlistproducts"
    /**
     * shopperId is the only query value and goes through encodeQuery like the others.
     */
    fun getWishListItemsGraphql(enviromentConfig: Environment, shopperId: String) =
        "${getApiCatalog(enviromentConfig)}/wishlistitemsgraphql?shopperId=${encodeQuery(shopperId)}"

    // Favourite list
    fun getProductFavoriteList(enviromentConfig: Environment, shopperId: String, from: Int, to: Int) =
        "${getApiCatalog(enviromentConfig)}/favoritelist?shopperId=${encodeQuery(shopperId)}&from=$from&to=$to"
    fun addProductFavoriteList(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/addproductfavoritelist"
    /**
     * id is an Int written unencoded, while shopperId is encoded; shopperId "s" with id 7 gives
     * .../removeproductfavoritelist?shopperId=s&id=7.
     */
    fun removeProductFavoriteList(enviromentConfig: Environment, shopperId: String, id: Int) =
        "${getApiCatalog(enviromentConfig)}/removeproductfavoritelist?shopperId=${encodeQuery(shopperId)}&id=$id"

    // Brands, collections, departments and categories
    fun getBrandFacetsUrl(enviromentConfig: Environment, brand: String) =
        "${getApiCatalog(enviromentConfig)}/brandfacets?brand=${encodeQuery(brand)}"
    /**
     * from and to bound the page of results as plain integers, and orderBy is encoded; brand "b",
     * 0, 19 and "price" give .../brandproducts?brand=b&from=0&to=19&orderBy=price.
     */
    fun getBrandProductsUrl(enviromentConfig: Environment, brand: String, from: Int, to: Int, orderBy: String) =
        "${getApiCatalog(enviromentConfig)}/brandproducts?brand=${encodeQuery(brand)}&from=$from&to=$to&orderBy=${encodeQuery(orderBy)}"
    fun getCollectionFacetsUrl(enviromentConfig: Environment, idCollection: String) =
        "${getApiCatalog(enviromentConfig)}/collectionfacets?idCollection=${encodeQuery(idCollection)}"
    fun getCollectionProductsUrl(enviromentConfig: Environment, idCollection: String, from: Int, to: Int, orderBy: String) =
        "${getApiCatalog(enviromentConfig)}/collectionproducts?idCollection=${encodeQuery(idCollection)}&from=$from&to=$to&orderBy=${encodeQuery(orderBy)}"
    /**
     * levels is a plain integer; getDepartmentsUrl(env, 2) ends in /departments?levels=2.
     */
    fun getDepartmentsUrl(enviromentConfig: Environment, levels: Int) = "${getApiCatalog(enviromentConfig)}/departments?levels=$levels"
    /**
     * A null city leaves the URL with no query string at all; city "x y" adds ?city=x+y.
     */
    fun getDepartmentsAndCategoriesUrl(enviromentConfig: Environment, city: String?) =
        "${getApiCatalog(enviromentConfig)}/departmentsandcategories" + (city?.let { "?city=${encodeQuery(it)}" } ?: "")
    fun getDepartmentFacetsUrl(enviromentConfig: Environment, department: String) =
        "${getApiCatalog(enviromentConfig)}/departmentfacets?department=${encodeQuery(department)}"
    fun getDepartmentProductsUrl(enviromentConfig: Environment, department: String, from: Int, to: Int, orderBy: String) =
        "${getApiCatalog(enviromentConfig)}/departmentproducts?department=${encodeQuery(department)}&from=$from&to=$to&orderBy=${encodeQuery(orderBy)}"
    /**
     * link is optional and, when present, goes last after "&", because department and category
     * have already opened the query.
     */
    fun getCategoryFacetsUrl(enviromentConfig: Environment, department: String, category: String, link: String?) =
        "${getApiCatalog(enviromentConfig)}/categoryfacets?department=${encodeQuery(department)}&category=${encodeQuery(category)}" +
            (link?.let { "&link=${encodeQuery(it)}" } ?: "")
    /**
     * The string holds department, category, from, to and orderBy in that order, then link only if
     * non-null; with a null link the URL ends at orderBy.
     */
    fun getCategoryProductsUrl(enviromentConfig: Environment, department: String, category: String, from: Int, to: Int, orderBy: String, link: String?) =
        "${getApiCatalog(enviromentConfig)}/categoryproducts?department=${encodeQuery(department)}&category=${encodeQuery(category)}" +
            "&from=$from&to=$to&orderBy=${encodeQuery(orderBy)}" + (link?.let { "&link=${encodeQuery(it)}" } ?: "")
    /**
     * Same shape as getCategoryFacetsUrl, with subCategory added before the optional link.
     */
    fun getSubCategoryFacetsUrl(enviromentConfig: Environment, department: String, category: String, subCategory: String, link: String?) =
        "${getApiCatalog(enviromentConfig)}/subcategoryfacets?department=${encodeQuery(department)}&category=${encodeQuery(category)}" +
            "&subCategory=${encodeQuery(subCategory)}" + (link?.let { "&link=${encodeQuery(it)}" } ?: "")
    /**
     * Combines the subcategory part of getSubCategoryFacetsUrl with the paging and ordering of
     * getCategoryProductsUrl; link still comes last.
     */
    fun getSubCategoryProductsUrl(enviromentConfig: Environment, department: String, category: String, subCategory: String, from: Int, to: Int, orderBy: String, link: String?) =
        "${getApiCatalog(enviromentConfig)}/subcategoryproducts?department=${encodeQuery(department)}&category=${encodeQuery(category)}" +
            "&subCategory=${encodeQuery(subCategory)}&from=$from&to=$to&orderBy=${encodeQuery(orderBy)}" +
            (link?.let { "&link=${encodeQuery(it)}" } ?: "")
    fun getMenuUrl(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/menu"

    // Search, facets and filters
    fun getFacetsUrl(enviromentConfig: Environment, fulltext: String, link: String, map: String, filter: String) =
        "${getApiCatalog(enviromentConfig)}/facets?fulltext=${encodeQuery(fulltext)}&link=${encodeQuery(link)}&map=${encodeQuery(map)}&filter=${encodeQuery(filter)}"
    /**
     * All five parameters are required and encoded, so each key appears in the URL even when its
     * value is empty.
     */
    fun getFiltersUrl(enviromentConfig: Environment, department: String, category: String, subcategory: String, brand: String, link: String) =
        "${getApiCatalog(enviromentConfig)}/filters?department=${encodeQuery(department)}&category=${encodeQuery(category)}" +
            "&subcategory=${encodeQuery(subcategory)}&brand=${encodeQuery(brand)}&link=${encodeQuery(link)}"
    /**
     * templateType and operator are each appended only when non-null, in that order; when both are
     * null, map is the last parameter.
     */
    fun getSearchCategoryProductsUrl(enviromentConfig: Environment, fulltext: String, from: Int, to: Int, orderBy: String, link: String, map: String, templateType: String?, operator: String?) =
        "${getApiCatalog(enviromentConfig)}/searchcategoryproducts?fulltext=${encodeQuery(fulltext)}&from=$from&to=$to" +
            "&orderBy=${encodeQuery(orderBy)}&link=${encodeQuery(link)}&map=${encodeQuery(map)}" +
            (templateType?.let { "&templateType=${encodeQuery(it)}" } ?: "") + (operator?.let { "&operator=${encodeQuery(it)}" } ?: "")
    /**
     * desc is written as true or false and link is optional at the end; query "milk", orderBy
     * "price", desc true, page 1, amount 20 and a null link give
     * .../searchproducts?query=milk&orderBy=price&desc=true&page=1&amount=20.
     */
    fun getSearchProductsUrl(enviromentConfig: Environment, query: String, orderBy: String, desc: Boolean, page: Int, amount: Int, link: String?) =
        "${getApiCatalog(enviromentConfig)}/searchproducts?query=${encodeQuery(query)}&orderBy=${encodeQuery(orderBy)}&desc=$desc" +
            "&page=$page&amount=$amount" + (link?.let { "&link=${encodeQuery(it)}" } ?: "")

    // Products
    fun getProductDetailUrl(enviroment: Environment, itemId: String, templateType: String?, identifier: String?) =
        "${getApiCatalog(enviroment)}/productdetail/${encodeQuery(itemId)}" +
            (templateType?.let { "?templateType=${encodeQuery(it)}" } ?: "") +
            (identifier?.let { (if (templateType == null) "?" else "&") + "identifier=${encodeQuery(it)}" } ?: "")
    /**
     * Returns .../productsdetail with no query string, unlike getProductDetailUrl, which puts the
     * encoded item id in the path.
     */
    fun getProductsDetailUrl(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/productsdetail"
    fun getDispatchConditionsUrl(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/dispatchconditions"
    /**
     * productsIds is encoded as one value, so any separators it holds are escaped; a comma, for
     * example, becomes %2C.
     */
    fun getRatingAndReviewGraphql(enviromentConfig: Environment, productsIds: String) =
        "${getApiCatalog(enviromentConfig)}/ratingsandreviews?productsIds=${encodeQuery(productsIds)}"
    /**
     * All three values are encoded; a product name with spaces goes out with "+" for each space.
     */
    fun getSizeGuide(enviromentConfig: Environment, productName: String, brand: String, categories: String) =
        "${getApiCatalog(enviromentConfig)}/sizeguide?productName=${encodeQuery(productName)}&brand=${encodeQuery(brand)}&categories=${encodeQuery(categories)}"
    fun getWebRecommendationUrl(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/webrecommendation"
    fun getLastCraving(enviromentConfig: Environment) = "${getApiCatalog(enviromentConfig)}/lastcraving"
}
