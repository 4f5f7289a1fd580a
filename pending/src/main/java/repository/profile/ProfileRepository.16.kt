package repository.profile

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime
import com.soywiz.klock.days
import com.soywiz.klock.parse
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.BaseRepository
import unnamed.CacheResponseHandler
import unnamed.Environment
import unnamed.OrderType
import unnamed.ProfileContract
import unnamed.ServiceError
import unnamed.Transaction
import unnamed.UsualOrderEnvelope
import unnamed.UsualOrderRequest
import unnamed.UsualOrderResponse

class ProfileRepository : BaseRepository(), ProfileContract {

    /*
     * Loads the usual order. A cached response is handed out first; the API is
     * only called when nothing usable is cached or the cached one is older than a day.
     */
    fun usualOrderCached(
        enviroment: Environment,
        document: String,
        documentType: String,
        maxProducts: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (response: UsualOrderResponse) -> Unit,
        failure: (error: List<ServiceError>) -> Unit
    ) {
        // Reports success only when the envelope has no errors and carries data. Otherwise failure
        // gets the envelope's error list, which is empty when data is simply absent.
        fun sendResponse(jsonResponse: String) {
            getTracer().print(enviroment, jsonResponse)
            val response = getJson().decodeFromString<UsualOrderEnvelope>(jsonResponse)
            if (response.errors.isEmpty()) {
                response.data?.let {
                    success(it)
                    return
                }
            }
            failure(response.errors)
        }

        scope.launch(Dispatchers.IO) {
            val client = Transaction().client
            val url = usualOrderUrl(enviroment)
            val cacheHandler = CacheResponseHandler()
            try {
                val request = UsualOrderRequest(
                    document,
                    documentType,
                    maxProducts
                )
                val json = getJson()
                val requestToAPI = json.encodeToString(request)
                var requestApi = true
                val cacheSDK = getCacheSDK()
                if (cacheSDK != null) {
                    cacheHandler.setRequest(requestToAPI, cacheSDK)
                    // The cached response is handed out before its age is checked, so a caller can
                    // receive both a cached and a fresh response.
                    cacheHandler.sendCached(cacheSDK, OrderType.USUALORDER, Dispatchers.Default, scope, ::sendResponse)
                    if (cacheSDK.countEntries("UO") > 0L) {
                        val cachedJson = cacheSDK.getResponse(cacheSDK.createKey(requestToAPI), "UO")
                        if (cachedJson != null) {
                            val cached = getJson().decodeFromString<UsualOrderEnvelope>(cachedJson)
                            val date = cached.data?.date
                            if (date != null) {
                                // A cached response older than a day is requested again
                                requestApi = try {
                                    val dateFormat = DateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                    val now = DateTime.now().utc
                                    // For example, an entry dated 09:00:00 is reused until
                                    // 09:00:00 the next day and refreshed one second later.
                                    now > dateFormat.parse(date) + 1.days
                                } catch (e: Exception) {
                                    true
                                }
                            }
                        }
                    }
                }
                if (requestApi) {
                    val response = client.post(url) {
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        setBody(requestToAPI)
                    }
                    val jsonResponse = response.bodyAsText()
                    client.close()
                    // With no cache SDK, the fresh response goes straight to sendResponse.
                    // Otherwise the cache handler stores it and then delivers it.
                    getCacheSDK()?.let {
                        cacheHandler.saveResponse(
                            it,
                            OrderType.USUALORDER,
                            enviroment,
                            jsonResponse,
                            Dispatchers.Default,
                            scope,
                            ::sendResponse
                        )
                    } ?: sendResponse(jsonResponse)
                }
            } catch (e: Exception) {
                e.message?.let {
                    getTracer().print(enviroment, it)
                }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    override fun usualOrderUrl(enviromentConfig: Environment): String {
        return getApiProfile(enviromentConfig) + "/usualOrder"
    }
}
