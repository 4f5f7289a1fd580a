package repository.catalog

import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.AppDispatchers
import unnamed.BaseRepository
import unnamed.CacheFetcher
import unnamed.CatalogService
import unnamed.Environment
import unnamed.HttpClients
import unnamed.OrderType
import unnamed.ServiceError
import unnamed.SmartWishListRequest
import unnamed.SmartWishListResponse

class CatalogRepository : BaseRepository(), CatalogService {

    fun smartWishList(
        enviroment: Environment,
        document: String,
        documentType: String,
        idDependency: String,
        codeShop: String,
        city: String,
        iAccessTokenBearer: String,
        accessToken: String,
        vtexSegment: String,
        partnerId: String,
        success: (List<String>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(AppDispatchers.background) {
            val client = HttpClients.client
            val url = smartWishListUrl(enviroment)
            try {
                val body = json.encodeToString(
                    SmartWishListRequest(
                        document,
                        documentType,
                        idDependency,
                        codeShop,
                        city
                    )
                )
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    // Only this token gets the "Bearer " prefix. AuthorizationAPP carries
                    // accessToken unchanged.
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    header("vtex-segment", vtexSegment)
                    setBody(body)
                }
                val text = response.bodyAsText()
                // Tracing, decoding and both callbacks run on the main dispatcher. The network
                // call and body read stay on the background one.
                withContext(AppDispatchers.main) {
                    tracer.print(enviroment, text)
                    client.close()
                    // A malformed body throws here and is caught below, so the caller gets the
                    // generic error instead of the server's errors.
                    val result = json.decodeFromString<SmartWishListResponse>(text)
                    val items = result.items
                    // Only a response with no errors and a non-null item list counts as success.
                    // If items are null and errors are empty, failure receives an empty list.
                    if (result.errors.isEmpty() && items != null) success(items) else failure(result.errors)
                }
            } catch (e: Exception) {
                // An exception without a message is not traced, but failure still runs.
                e.message?.let { tracer.print(enviroment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    fun smartWishListCached(
        enviroment: Environment,
        document: String,
        documentType: String,
        idDependency: String,
        codeShop: String,
        city: String,
        iAccessTokenBearer: String,
        accessToken: String,
        vtexSegment: String,
        partnerId: String,
        success: (List<String>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // This applies the same success rule as smartWishList. It is the single handler for cached
        // and fresh responses.
        val sendResponse: (String) -> Unit = { jsonResponse ->
            tracer.print(enviroment, jsonResponse)
            val response = json.decodeFromString<SmartWishListResponse>(jsonResponse)
            val items = response.items
            if (response.errors.isEmpty() && items != null) success(items) else failure(response.errors)
        }

        scope.launch(AppDispatchers.background) {
            val by = OrderType.SMARTWISHLIST
            val client = HttpClients.cache
            val url = smartWishListUrl(enviroment)
            val fetcher = CacheFetcher()
            try {
                val body = json.encodeToString(
                    SmartWishListRequest(
                        document,
                        documentType,
                        idDependency,
                        codeShop,
                        city
                    )
                )
                // The fetcher receives the same serialized body that is posted below.
                fetcher.setMessageBody(body, cacheSDK)
                // The cache lookup starts before the network request is sent. Both the lookup and
                // the later cacheData call pass the same sendResponse.
                fetcher.fetch(cacheSDK, by, AppDispatchers.main, scope, sendResponse)
                val response = client.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    header("vtex-segment", vtexSegment)
                    setBody(body)
                }
                val text = response.bodyAsText()
                // The client is closed after the body is read and before the text is cached.
                client.close()
                fetcher.cacheData(
                    cacheSDK,
                    by,
                    enviroment,
                    text,
                    AppDispatchers.main,
                    scope,
                    sendResponse
                )
            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }
}
