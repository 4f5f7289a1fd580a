package repository.catalog

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import java.util.Base64
import java.util.zip.GZIPInputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import repository.tracer.TracerLogs
import unnamed.AddListResponse
import unnamed.AddProductsResponse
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

/**
 * Reply of the catalog endpoints: the payload under "data", or the errors. A reply with no errors
 * and no data counts as "no results".
 */
@Serializable
internal data class CatalogEnvelope<T>(
    val errors: List<ServiceError> = emptyList(),
    val data: T? = null
)

/** The tracer of the repository (the logger of its replies). */
internal fun CatalogService.getTracer(): TracerLogs = tracer

/** The client a request block works with; one per block. */
internal class CatalogClientScope(val client: HttpClient)

/** Runs block with a new client; the block closes it (handlers on success, catch on error). */
internal suspend fun <T> CoroutineContext.withClient(block: suspend CatalogClientScope.() -> T): T =
    CatalogClientScope(HttpClients.client).block()

/** Sets the method of a request. */
internal fun HttpRequestBuilder.changeMethod(method: HttpMethod) {
    this.method = method
}

/** Sets the method of a request (obfuscated name of the same setter). */
internal fun HttpRequestBuilder.d(method: HttpMethod) {
    this.method = method
}

private fun noResults() = listOf(ServiceError("1", "No hay más resultados"))

/**
 * Traces the reply (when an environment is given), closes the client and hands the payload to
 * success, or the errors to failure.
 */
private inline fun <reified T> CatalogRepository.deliver(
    environment: Environment?,
    jsonResponse: String,
    client: HttpClient,
    success: (T) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    environment?.let { tracer.print(it, jsonResponse) }
    val envelope = json.decodeFromString<CatalogEnvelope<T>>(jsonResponse)
    client.close()
    val data = envelope.data
    if (envelope.errors.isEmpty() && data != null) {
        success(data)
    } else {
        failure(envelope.errors.ifEmpty { noResults() })
    }
}

// Wish lists and favourites

internal fun CatalogRepository.handleUpdateListResponse(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (UpdateListResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

/** A 304 means the products were already in the list. */
internal fun CatalogRepository.handleAddProductsResponse(
    environment: Environment, jsonResponse: String, response: HttpResponse, client: HttpClient,
    success: (AddProductsResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    if (response.status.value == 304) {
        tracer.print(environment, jsonResponse)
        client.close()
        failure(
            listOf(
                ServiceError(
                    "Duplicate_item",
                    "El producto ya está agregado en esta lista. Puedes crear una nueva o guardarlo en otra lista."
                )
            )
        )
        return
    }
    deliver(environment, jsonResponse, client, success, failure)
}

internal fun CatalogRepository.handleAddListResponse(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (AddListResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

internal fun CatalogRepository.handleFavoriteListResponse(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (DeleteProductFavoriteListResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

internal fun CatalogRepository.handleWishListResponse(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (DeleteProductWishListResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

internal fun CatalogRepository.handleDeleteWishListResponse(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (DeleteWishListResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

internal fun CatalogRepository.wishListsHandler(
    enviroment: Environment, json: String, httpClient: HttpClient,
    success: (WishList) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(enviroment, json, httpClient, success, failure)

internal fun CatalogRepository.wishListProductsHandler(
    enviroment: Environment, json: String, httpClient: HttpClient,
    success: (WishListProducts) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(enviroment, json, httpClient, success, failure)

internal fun CatalogRepository.updateWishListResult(
    environment: Environment, response: String, client: HttpClient,
    success: (UpdateWishListResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, response, client, success, failure)

internal fun CatalogRepository.wishListProductsResult(
    environment: Environment, response: String, client: HttpClient,
    success: (List<WishListProduct>) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, response, client, success, failure)

// Brands, collections, departments, categories and search

internal fun CatalogRepository.handleBrandFacets(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (BrandFacetsResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

internal fun CatalogRepository.handleBrandProducts(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

internal fun CatalogRepository.handleCategoryFacets(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (CategoryFacetsResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

internal fun CatalogRepository.sendCategoryProducts(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

internal fun CatalogRepository.sendCollectionFacets(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (CollectionFacets) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

internal fun CatalogRepository.sendCollectionProducts(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

internal fun CatalogRepository.processDepartmentFacets(
    jsonResponse: String, client: HttpClient,
    success: (DepartmentFacets) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(null, jsonResponse, client, success, failure)

/** The response is only printed (its status and URL); the body decides. */
internal fun CatalogRepository.processDepartmentProducts(
    jsonResponse: String, response: HttpResponse, client: HttpClient,
    success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    println(response.toString())
    deliver(null, jsonResponse, client, success, failure)
}

internal fun CatalogRepository.processDepartments(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (List<Department>) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

internal fun CatalogRepository.handleFacetsResponse(
    environment: Environment, jsonResponse: String, response: HttpResponse, client: HttpClient,
    success: (FacetsResponse) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    println(response.toString())
    deliver(environment, jsonResponse, client, success, failure)
}

internal fun CatalogRepository.handleProductsResponse(
    environment: Environment, jsonResponse: String, response: HttpResponse, client: HttpClient,
    success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    println(response.toString())
    deliver(environment, jsonResponse, client, success, failure)
}

internal fun CatalogRepository.handleCategoryProductsResult(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (CategoryProducts) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

/**
 * The payload is a string: the CategoryProducts JSON itself, or (compressed) that JSON gzipped and
 * in Base64.
 */
internal fun CatalogRepository.handleCategoryProductsCompressedResult(
    environment: Environment, jsonResponse: String, client: HttpClient, compressed: Boolean,
    success: (CategoryProducts) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver<String>(environment, jsonResponse, client, { content ->
    val text = if (compressed) {
        GZIPInputStream(Base64.getDecoder().decode(content).inputStream()).use { it.readBytes() }.toString(Charsets.UTF_8)
    } else {
        content
    }
    success(json.decodeFromString<CategoryProducts>(text))
}, failure)

internal fun CatalogRepository.handleProductsResult(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (ProductSearchResult) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

// Menu and products

internal fun CatalogRepository.sendMenu(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (List<MenuItem>) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(environment, jsonResponse, client, success, failure)

/**
 * success also says whether the product's image can be shown: its URL answers 2xx without a
 * redirect. A product without image URL gets false.
 */
internal suspend fun CatalogRepository.sendProductDetail(
    environment: Environment, jsonResponse: String, client: HttpClient,
    success: (ProductDetail, Boolean) -> Unit, failure: (List<ServiceError>) -> Unit
) {
    var detail: ProductDetail? = null
    deliver<ProductDetail>(environment, jsonResponse, client, { detail = it }, failure)
    val product = detail ?: return
    val imageUrl = product.imageUrl
    if (imageUrl == null) {
        success(product, false)
        return
    }
    val imageClient = HttpClient { followRedirects = false }
    val imageAvailable = try {
        imageClient.get(imageUrl).status.isSuccess()
    } catch (e: Exception) {
        false
    } finally {
        imageClient.close()
    }
    success(product, imageAvailable)
}

internal fun CatalogRepository.sendProducts(
    jsonResponse: String, client: HttpClient,
    success: (List<Product>) -> Unit, failure: (List<ServiceError>) -> Unit
) = deliver(null, jsonResponse, client, success, failure)
