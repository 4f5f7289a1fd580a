package repository.catalog

import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.BaseRepository
import unnamed.CacheCategory
import unnamed.CacheFetcher
import unnamed.CatalogService
import unnamed.Environment
import unnamed.RecommendationRequest
import unnamed.ServiceError
import unnamed.WishList
import unnamed.WishListsResponse
import unnamed.ql

class CatalogRepository : BaseRepository(), CatalogService {

    fun getWebRecommendation(
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        request: RecommendationRequest,
        success: (List<String>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(ql.b) {
            val client = httpClients().webClient
            val url = getWebRecommendationUrl(environment)
            try {
                val body = json.encodeToString(request)
                client.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    headers {
                        append("authorization", "Bearer $iAccessTokenBearer")
                        append("AuthorizationAPP", accessToken)
                        append("partnerId", partnerId)
                    }
                    setBody(body)
                }.apply {
                    val text = bodyAsText()
                    // Success runs on ql.a, and the client is closed only after it returns. If
                    // success throws, the catch closes the client again and also reports failure.
                    withContext(ql.a) {
                        // The raw body text is passed unparsed as a single-element list.
                        success(listOf(text))
                        client.close()
                    }
                }
            } catch (e: Exception) {
                client.close()
                // Failure stays on the ql.b context here, unlike the success path.
                failure(getGenericError(e))
            }
        }
    }

    fun getWishListCached(
        enviroment: Environment,
        value: String,
        page: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (WishList) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Both the cache read and the network refresh call this, so success or failure may run
        // twice per request. Success needs an empty error list and a non-null response; otherwise
        // failure gets the errors, which may be an empty list.
        fun sendResponse(jsonResponse: String) {
            tracer.print(enviroment, jsonResponse)
            with(json.decodeFromString<WishListsResponse>(jsonResponse)) {
                if (errors.isEmpty() && response != null) {
                    success(response)
                } else {
                    failure(errors)
                }
            }
        }
        scope.launch(ql.b) {
            val cacheCategory = CacheCategory.WISHLIST
            val client = httpClients().cacheClient
            val url = getWishListsUrl(enviroment, value, page)
            val localCacheFetcher =
                CacheFetcher()
            localCacheFetcher.setup(url, cacheSDK)
            try {
                // Cached data is delivered first, then refreshed from the network.
                localCacheFetcher.loadFromCache(cacheSDK, cacheCategory, ql.a, scope) { json ->
                    sendResponse(json)
                }
                val online = client.get(url) {
                    accept(ContentType.Application.Json)
                    headers {
                        append("authorization", "Bearer $iAccessTokenBearer")
                        append("AuthorizationAPP", accessToken)
                        append("partnerId", partnerId)
                    }
                }.bodyAsText()
                // The client is closed before the cache update, which is given only the body text.
                client.close()
                localCacheFetcher.updateCache(cacheSDK, cacheCategory, enviroment, online, ql.a, scope) { json ->
                    sendResponse(json)
                }
            } catch (e: Exception) {
                // A null message is not traced.
                e.message?.let { tracer.print(enviroment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }
}
