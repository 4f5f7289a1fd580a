package repository.catalog

import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.BaseRepository
import unnamed.CacheFetcher
import unnamed.CatalogService
import unnamed.Environment
import unnamed.HttpClients
import unnamed.OrderType
import unnamed.ServiceError
import unnamed.UpdateListRequest
import unnamed.UpdateWishListResponse
import unnamed.WishListProduct
import unnamed.WishListResponse

internal class CatalogRepository : BaseRepository(), CatalogService {

    fun updateWishList(
        enviroment: Environment,
        updateListRequest: UpdateListRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (UpdateWishListResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Returns at once; results arrive only through the callbacks.
        scope.launch (Dispatchers.IO) {
            val client = HttpClients.client
            val url = postUpdateWishListUrl(enviroment)
            try {
                val body = json.encodeToString(updateListRequest)
                val response = client.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    // Callers pass the raw token; the "Bearer " prefix is added here.
                    // AuthorizationAPP is sent unprefixed.
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    // Asks the server to close the connection after this response. The read-only
                    // requests below do not send it.
                    header("Connection", "close")
                    body?.let {
                        setBody(body)
                    }
                }
                val jsonResponse: String = response.bodyAsText()
                // Result handling switches to Main, so callbacks reached through
                // updateWishListResult run on the main thread.
                withContext(Dispatchers.Main) {
                    updateWishListResult (
                        environment = enviroment,
                        response = jsonResponse,
                        client = client,
                        success = success,
                        failure = failure
                    )
                }
            } catch (e: Exception) {
                // An exception without a message is not traced, but failure is still invoked.
                e.message?.let {
                    tracer.print(enviroment, it)
                }
                // On error the shared client is closed here. On success it is passed to the result
                // handler instead.
                client.close()
                // This failure call stays on the IO dispatcher, unlike the result path above.
                failure.invoke(getGenericError(e))
            }
        }
    }

    fun wishListProducts(
        environment: Environment,
        wishListId: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (List<WishListProduct>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClients.client
            val url = wishListProductsUrl(environment, wishListId)
            try {
                val response = client.get(url) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }
                val jsonResponse: String = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    wishListProductsResult(
                        environment = environment,
                        response = jsonResponse,
                        client = client,
                        success = success,
                        failure = failure
                    )
                }
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(environment, it)
                }
                client.close()
                failure.invoke(getGenericError(e))
            }
        }
    }

    fun wishListProductsCached(
        environment: Environment,
        wishListId: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (List<WishListProduct>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Parses a wish list payload (cached or fresh) and hands it to the callbacks
        val sendResponse: (String) -> Unit = { jsonResponse: String ->
            tracer.print(environment, jsonResponse)
            val wishListResponse = json.decodeFromString<WishListResponse>(jsonResponse)
            if (wishListResponse.errors.isEmpty() && wishListResponse.products != null) {
                // Success needs both no errors and non-null products.
                success(wishListResponse.products)
            } else {
                // When products is null but errors is empty, failure receives an empty list.
                failure(wishListResponse.errors)
            }
        }

        scope.launch (Dispatchers.IO) {

            val client = HttpClients.cacheClient
            val orderType = OrderType.WISHLISTPRODUCTS
            val url = wishListProductsUrl(environment, wishListId)
            val cacheFetcher = CacheFetcher().apply {
                setup(url, cacheSDK)
            }

            try {
                // sendResponse is given to both load and end, so success or failure can fire more
                // than once for a single call.
                cacheFetcher.load(cacheSDK, orderType, Dispatchers.Main, scope, success = sendResponse)
                val response = client.get(url) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }
                val jsonResponse: String = response.bodyAsText()
                // The body is already read fully as text, so closing the client here does not lose
                // it before end.
                client.close()
                cacheFetcher.end(cacheSDK, orderType, environment, jsonResponse, Dispatchers.Main, scope, success = sendResponse)
            } catch (e: Exception) {
                e.message?.let {
                    tracer.print(environment, it)
                }
                client.close()
                failure.invoke(getGenericError(e))
            }
        }
    }
}
