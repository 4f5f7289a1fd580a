package repository.profile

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
import unnamed.CacheCaseType
import unnamed.CacheFetcher
import unnamed.CacheStore
import unnamed.Environment
import unnamed.HttpClientProvider
import unnamed.OpenOrders
import unnamed.OpenOrdersResponse
import unnamed.OtpRequest
import unnamed.ProfileContract
import unnamed.ServiceError

internal class ProfileRepository(internal val cacheSDK: CacheStore) : BaseRepository(cacheSDK), ProfileContract {

    /**
     * Posts the OTP request as JSON with three auth headers. sendOtpResult decides between success
     * and failure.
     */
    fun getOTPPuntosColombia(
        environment: Environment,
        request: OtpRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Boolean) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {

        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.httpClient
            val url = postGetOTPPuntosColombia(environment)
            try {
                val requestBody = json.encodeToString(request)
                val responseBody = client.post(url) {
                    contentType(ContentType.Application.Json)
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(requestBody)
                }.bodyAsText()

                // Parsing and both callbacks run on Main. Only the request itself runs on IO.
                withContext(Dispatchers.Main) {
                    client.close()
                    sendOtpResult(
                        environment,
                        responseBody,
                        success = {
                            success(it)
                        },
                        failure = {
                            failure(it)
                        }
                    )
                }
            } catch (e: Exception) {
                // The message is logged only when it is non-null. The generic error is sent either
                // way.
                e.message?.let { tracer.print(environment, it) }
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getOpenOrders(
        enviroment: Environment,
        email: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OpenOrders?) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {

        // The HTTP call runs on IO. The response is handed to sendOpenOrdersResult on Main.
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.httpClient
            val openOrdersUrl = getOpenOrdersUrl(enviroment, email)
            try {
                val responseBody = client.get(openOrdersUrl) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }.bodyAsText()

                withContext(Dispatchers.Main) {
                    client.close()
                    sendOpenOrdersResult(
                        enviroment,
                        responseBody,
                        success = {
                            success(it)
                        },
                        failure = {
                            failure(it)
                        }
                    )
                }
            } catch (e: Exception) {
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    /**
     * Same request as getOpenOrders, but through the cache client, with cached and fresh results
     * both routed through sendResponse.
     */
    fun getOpenOrdersCached(
        enviroment: Environment,
        email: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OpenOrders?) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {
        val typeRequest = CacheCaseType.OPENORDERS

        // Success fires only when the response has no errors and a non-null orders value.
        // Otherwise failure receives the response's own errors, which may be an empty list.
        val sendResponse: (jsonResponse: String) -> Unit = {
            tracer.print(enviroment, it)
            val openOrders = json.decodeFromString<OpenOrdersResponse>(it)
            val orders = openOrders.orders
            if (openOrders.errors.isEmpty() && orders != null) {
                success(orders)
            } else {
                failure(openOrders.errors)
            }
        }

        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.cacheHttpClient
            val openOrdersUrl = getOpenOrdersUrl(enviroment, email)
            val cacheFetcher = CacheFetcher()
            // The string given here is the environment's text followed by the email.
            cacheFetcher.setup("$enviroment$email", cacheSDK)

            try {
                // Any cached response is delivered before the network call starts, so sendResponse
                // can run twice: once with cached data and once with the fresh body.
                cacheFetcher.sendCachedResponse(cacheSDK, typeRequest, Dispatchers.Main, scope, sendResponse)

                val responseBody = client.get(openOrdersUrl) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }.bodyAsText()

                client.close()
                cacheFetcher.saveResponse(
                    cacheSDK,
                    typeRequest,
                    enviroment,
                    responseBody,
                    Dispatchers.Main,
                    scope,
                    sendResponse
                )
            } catch (e: Exception) {
                // This path writes the exception to standard output instead of tracer.
                println(e.toString())
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    override fun getOpenOrdersUrl(enviromentConfig: Environment, email: String): String {
        return "${getApiProfile(enviromentConfig)}/getopenorders?email=$email"
    }
}
