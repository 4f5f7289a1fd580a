/*
 * Thin adapters between the catalog calls and their reply handlers. Each wrapper takes the reply's
 * JSON text and the client and forwards them to a handler in the package, changing at most the
 * callbacks or how the client is wrapped. In the first six wish-list wrappers, success and failure
 * are both wrapped, so null data, or a null or empty error list, reaches failure as one "no
 * results" error. From handleBrandProducts to processDepartments, the repository goes to the
 * handler as an argument and the client goes inside ApiClient. updateWishListResult alone decodes
 * its reply here; the rest rename Ktor request and status members.
 */
package repository.catalog

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMessageBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import kotlin.coroutines.CoroutineContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import repository.tracer.TracerLogs
import unnamed.AddListResponse
import unnamed.AddProductsResponse
import unnamed.ApiClient
import unnamed.ApiResponse
import unnamed.BrandFacetsResponse
import unnamed.CatalogService
import unnamed.CategoryFacetsResponse
import unnamed.CategoryProducts
import unnamed.CollectionFacets
import unnamed.DeleteProductFavoriteListResponse
import unnamed.DeleteProductWishListResponse
import unnamed.DeleteWishListResponse
import unnamed.Department
import unnamed.DepartmentFacets
import unnamed.Environment
import unnamed.FacetsResponse
import unnamed.HttpClients
import unnamed.MenuItem
import unnamed.Product
import unnamed.ProductDetail
import unnamed.ProductSearchResult
import unnamed.ServiceError
import unnamed.UpdateListResponse
import unnamed.UpdateWishListResponse
import unnamed.WishList
import unnamed.WishListProduct
import unnamed.WishListProducts
import io.ktor.client.request.accept as ktorAccept
import io.ktor.http.contentType as ktorContentType

/*
 * The names CatalogRepository's calls use for its reply handlers, each handing over to the handler
 * of its reply in this package (handleXxx files), plus the small request helpers those calls and
 * handlers take from the package.
 */

/** The tracer of the repository (the logger of its replies). */
internal fun CatalogService.getTracer(): TracerLogs = tracer

/** The client a request block works with; one per block. */
internal class CatalogClientScope(val client: HttpClient)

/** Runs block with a new client; the block closes it (handlers on success, catch on error). */
internal suspend fun <T> CoroutineContext.withClient(block: suspend CatalogClientScope.() -> T): T =
    CatalogClientScope(HttpClients.client).block()

/** Sets the method of a request. */
internal fun HttpRequestBuilder.changeMethod(method: HttpMethod) {
    /**
     * Wraps the property assignment as a call, for example changeMethod(HttpMethod.Post).
     */
    this.method = method
}

/**
 * The alias import keeps Ktor's accept apart from this function of the same name, so the call goes
 * to Ktor and not back here; contentType below works the same way.
 */
internal fun HttpMessageBuilder.accept(type: ContentType) = ktorAccept(type)

internal fun HttpMessageBuilder.contentType(type: ContentType) = ktorContentType(type)

/** The status of a response, as a call. */
internal fun HttpResponse.status(): HttpStatusCode = status

/**
 * The same value as status(), under a second name.
 */
internal fun HttpResponse.httpStatus(): HttpStatusCode = status

/**
 * The numeric code, for example 404 for HttpStatusCode.NotFound.
 */
internal val HttpStatusCode.code: Int get() = value

/**
 * The single "no results" error the wrappers use: code "1" with a Spanish message. A new list is
 * built on each call.
 */
private fun noResults() = listOf(ServiceError("1", "No hay más resultados"))

/** A failure callback that takes a missing error list as "no results". */
private fun orNoResults(failure: (List<ServiceError>) -> Unit): (List<ServiceError>?) -> Unit =
    { errors -> failure(errors?.takeIf { it.isNotEmpty() } ?: noResults()) }

/** A success callback for handlers that may hand over no data: none counts as "no results". */
private fun <T : Any> orFailure(success: (T) -> Unit, failure: (List<ServiceError>) -> Unit): (T?) -> Unit =
    { data -> if (data != null) success(data) else failure(noResults()) }

// Wish lists and favourites

internal fun CatalogRepository.handleUpdateListResponse(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (UpdateListResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleAddProductsUpdateWishList(environment, jsonResponse, client, orFailure(success, failure), orNoResults(failure))

/**
 * With both wrappers, a handler that passes null data ends in failure(noResults()), and errors of
 * null or emptyList() also become noResults(), while [e] reaches failure as [e]. This wrapper also
 * passes the HttpResponse on.
 */
internal fun CatalogRepository.handleAddProductsResponse(
    environment: Environment, jsonResponse: String, response: HttpResponse, client: HttpClient,
    success: (AddProductsResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleAddProductsWishList(environment, jsonResponse, response, client, orFailure(success, failure), orNoResults(failure))

/**
 * The same wrapping applies, so the AddListResponse that reaches success is never null; orFailure
 * filters null out first.
 */
internal fun CatalogRepository.handleAddListResponse(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (AddListResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleAddWishList(environment, jsonResponse, client, orFailure(success, failure), orNoResults(failure))

internal fun CatalogRepository.handleFavoriteListResponse(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (DeleteProductFavoriteListResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleDeleteProductFavoriteList(environment, jsonResponse, client, orFailure(success, failure), orNoResults(failure))

internal fun CatalogRepository.handleWishListResponse(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (DeleteProductWishListResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleDeleteProductWishList(environment, jsonResponse, client, orFailure(success, failure), orNoResults(failure))

internal fun CatalogRepository.handleDeleteWishListResponse(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (DeleteWishListResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleDeleteWishList(environment, jsonResponse, client, orFailure(success, failure), orNoResults(failure))

/**
 * Unlike the wrappers above, both callbacks go through unchanged, so null data or empty errors are
 * left to handleWishLists.
 */
internal suspend fun CatalogRepository.wishListsHandler(
    enviroment: Environment, json: String, httpClient: HttpClient,
    success: (WishList) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleWishLists(enviroment, json, httpClient, success, failure)

/**
 * As with wishListsHandler, both callbacks reach handleWishListProducts unchanged.
 */
internal suspend fun CatalogRepository.wishListProductsHandler(
    enviroment: Environment, json: String, httpClient: HttpClient,
    success: (WishListProducts) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleWishListProducts(enviroment, json, httpClient, success, failure)

/** The whole reply goes to success when it carries the updated list and no errors. */
internal fun CatalogRepository.updateWishListResult(
    environment: Environment, response: String, client: HttpClient,
    success: (UpdateWishListResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    // Printed before decoding, so the raw text is logged even if decoding throws.
    tracer.print(environment, response)
    // A malformed reply throws here and the exception goes to the caller; in that case neither
    // callback runs.
    val reply = json.decodeFromString<UpdateWishListResponse>(response)
    // Closed before either callback runs, so the callbacks must not use this client.
    client.close()
    // For example: no errors and data present gives success(reply); errors [e] give failure([e])
    // even when data is present; no errors and null data give failure with the "no results" error.
    if (reply.errors.isEmpty() && reply.data != null) success(reply) else failure(reply.errors.ifEmpty { noResults() })
}

/**
 * Passed through unwrapped; the handler chooses between the callbacks.
 */
internal fun CatalogRepository.wishListProductsResult(
    environment: Environment, response: String, client: HttpClient,
    success: (List<WishListProduct>) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleWishListProductsResponse(environment, response, client, success, failure)

// Brands, collections, departments, categories and search

internal fun CatalogRepository.handleBrandFacets(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (BrandFacetsResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleGetBrandFacets(environment, jsonResponse, client, success, orNoResults(failure))

/**
 * From here to processDepartments, each handler receives the repository as an argument and the
 * client wrapped in ApiClient. Failure is not wrapped, so no "no results" error is substituted in
 * this file.
 */
internal fun CatalogRepository.handleBrandProducts(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleBrandProductsResponse(this, environment, jsonResponse, ApiClient(client), success, failure)

/**
 * How null or empty facets are treated is up to handleCategoryFacetsResponse, not to this file.
 */
internal fun CatalogRepository.handleCategoryFacets(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (CategoryFacetsResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleCategoryFacetsResponse(this, environment, jsonResponse, ApiClient(client), success, failure)

internal fun CatalogRepository.sendCategoryProducts(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleCategoryProductsResponse(this, environment, jsonResponse, ApiClient(client), success, failure)

internal fun CatalogRepository.sendCollectionFacets(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (CollectionFacets) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleCollectionFacetsResponse(this, environment, jsonResponse, ApiClient(client), success, failure)

internal fun CatalogRepository.sendCollectionProducts(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleCollectionProductsResponse(this, environment, jsonResponse, ApiClient(client), success, failure)

/**
 * No environment goes to this handler, and the JSON comes before the repository.
 */
internal fun CatalogRepository.processDepartmentFacets(
    jsonResponse: String, client: HttpClient,
    success: (DepartmentFacets) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleDepartmentFacetsResponse(jsonResponse, this, ApiClient(client), success, failure)

/** The handler only prints the response; it gets it as text (status and URL). */
internal fun CatalogRepository.processDepartmentProducts(
    jsonResponse: String, response: HttpResponse, client: HttpClient,
    success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleDepartmentProductsResponse(
    jsonResponse, this, ApiResponse(value = response.toString()), ApiClient(client), success, failure
)

internal fun CatalogRepository.processDepartments(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (List<Department>) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleDepartmentsResponse(this, environment, jsonResponse, ApiClient(client), success, failure)

/**
 * The subcategory handlers also receive the HttpResponse itself.
 */
internal suspend fun CatalogRepository.handleFacetsResponse(
    environment: Environment, jsonResponse: String, response: HttpResponse, client: HttpClient,
    success: (FacetsResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleSubCategoryFacets(environment, jsonResponse, response, client, success, failure)

internal suspend fun CatalogRepository.handleProductsResponse(
    environment: Environment, jsonResponse: String, response: HttpResponse, client: HttpClient,
    success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleSubCategoryProducts(environment, jsonResponse, response, client, success, failure)

/**
 * Both category-products wrappers hand over CategoryProducts; this one has no compression flag.
 */
internal suspend fun CatalogRepository.handleCategoryProductsResult(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (CategoryProducts) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleCategoryProducts(environment, jsonResponse, client, success, failure)

/**
 * compressed is passed through unchanged; the handler decides what it means for decoding.
 */
internal suspend fun CatalogRepository.handleCategoryProductsCompressedResult(
    environment: Environment, jsonResponse: String, client: HttpClient, compressed: Boolean,
    success: (CategoryProducts) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleCategoryProductsWithCompression(environment, jsonResponse, client, compressed, success, failure)

/**
 * Search results pass through as ProductSearchResult, with both callbacks unchanged.
 */
internal suspend fun CatalogRepository.handleProductsResult(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (ProductSearchResult) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleProducts(environment, jsonResponse, client, success, failure)

// Menu and products

internal suspend fun CatalogRepository.sendMenu(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (List<MenuItem>) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleMenuResponse(environment, jsonResponse, client, success, failure)

/**
 * Success receives a Boolean beside the detail, passed through as the handler gives it.
 */
internal suspend fun CatalogRepository.sendProductDetail(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (ProductDetail, Boolean) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleProductDetailResponse(environment, jsonResponse, client, success, failure)

/**
 * Takes neither environment nor response: only the JSON, the client and the callbacks reach the
 * handler.
 */
internal suspend fun CatalogRepository.sendProducts(
    jsonResponse: String, client: HttpClient,
    success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit
) = handleProductsDetail(jsonResponse, client, success, failure)
