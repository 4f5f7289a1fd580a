/*
 * Sends sticker requests as JSON POSTs to an endpoint chosen by environment and hands the decoded
 * result to caller callbacks. The URL methods build an environment base path, and each fetch
 * method appends its own suffix to it. Each fetch launches a coroutine on Dispatchers.IO, encodes
 * the request, sets the headers, posts it and reads the body as text. It then switches to
 * Dispatchers.Main to log the raw body through the tracer, decode it and call exactly one
 * callback. A local delivered flag keeps the catch block from reporting a second failure once a
 * callback has run.
 */
@file:OptIn(io.ktor.util.InternalAPI::class)
package repository.stickers

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.serializer
import repository.tracer.TracerLogs
import unnamed.BaseRepository
import unnamed.CurrentStickers
import unnamed.CurrentStickersRequest
import unnamed.CurrentStickersResponse
import unnamed.Environment
import unnamed.HeaderUtils
import unnamed.HttpClientProvider
import unnamed.MediaTypes
import unnamed.RequestUrlUtils
import unnamed.ServiceError
import unnamed.Stickers
import unnamed.StickersDataSource
import unnamed.StickersRequest
import unnamed.StickersResponse
import unnamed.TypeInfos

/**
 * Provides the StickersDataSource URL builders plus two fetch methods with identical flow that
 * differ only in URL, request type and response type.
 */
class StickersRepository : BaseRepository(), StickersDataSource {

    /**
     * Receives every raw response body together with its environment before decoding; it is a var,
     * so it can be replaced.
     */
    var tracer = TracerLogs()


    /**
     * Returns a list with a single error whose code is "1" and whose message appends e.message; a
     * null message is concatenated as the text "null".
     */
    private fun getGenericError(e: Exception): MutableList<ServiceError> {
        return mutableListOf<ServiceError>().apply {
            for (i in 0 until 1) {
                add(ServiceError("1", "Ha ocurrido un error con la conexión: "+e.message))
            }
        }
    }

    /**
     * Ordinals 1 and 2 share one path. Any ordinal above 3 throws NoWhenBranchMatchedException, so
     * a new Environment constant needs its own branch here. For example, ordinal 2 gives baseUrl()
     * followed by the same path as ordinal 1.
     */
    override fun getApiStickers(enviromentConfig: Environment): String {
        // The API path depends on the environment's position in the enum
        return "${enviromentConfig.baseUrl()}${when (enviromentConfig.ordinal) {
            0 -> "/app/v1/CBEEKEHXLAMJ"
            1, 2 -> "/app/v1/TRQSDPTYXLZW"
            3 -> "/app/v1/CPQCMKTHJB"
            else -> throw NoWhenBranchMatchedException()
        }}"
    }

    /**
     * Builds the current-stickers URL from the environment base path followed by
     * "/promoengine/currentstickers".
     */
    override fun postGetCurrentstickers(enviromentConfig: Environment): String {
        return getApiStickers(enviromentConfig) + "/promoengine/currentstickers"
    }

    /**
     * Builds the stickers URL from the environment base path followed by "/getStickers".
     */
    override fun postGetStickersUrl(enviromentConfig: Environment): String {
        return getApiStickers(enviromentConfig) + "/getStickers"
    }

    /**
     * Returns at once; the outcome arrives later through success or failure on Dispatchers.Main,
     * which must be available on the running platform.
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun getStickers(
        enviroment: Environment,
        getStickersRequest: StickersRequest,
        iAccessTokenBearer: String,
        accessToken:String,
        partnerId: String,
        success: (stickers: Stickers) -> Unit,
        failure: (error: List<ServiceError>) -> Unit
    ){
        GlobalScope.launch(Dispatchers.IO) {
            val url = postGetStickersUrl(enviroment)
            val httpClient = HttpClientProvider.client
            // Set only after decoding succeeds and just before a callback runs, so encoding,
            // network and decoding errors still reach the catch with delivered false and produce
            // the generic error.
            var delivered = false
            try {
                // Looks up the serializer from the reflected type and encodes the request with the
                // shared json instance.
                val requestJson = json.encodeToString(
                    json.serializersModule.serializer(typeOf<StickersRequest>()),
                    getStickersRequest
                )
                val requestBuilder = HttpRequestBuilder()
                requestBuilder.url(url)
                requestBuilder.contentType(ContentType.Application.Json)
                requestBuilder.accept(ContentType.Application.Json)
                // Adds the "Bearer " prefix here, so callers pass the bare token; the other two
                // headers are sent exactly as given.
                requestBuilder.header("authorization", "Bearer $iAccessTokenBearer")
                requestBuilder.header("AuthorizationAPP", accessToken)
                requestBuilder.header("partnerId", partnerId)
                // The request body is sent as an already encoded JSON string
                requestBuilder.body = requestJson
                val bodyType = typeOf<String>()
                // Declares the body as a String so Ktor sends the prepared JSON text unchanged.
                requestBuilder.bodyType = TypeInfos.create(bodyType.javaType, String::class, bodyType)
                requestBuilder.method = HttpMethod.Post
                // The HTTP status is not checked, so a non-success response is still decoded; if
                // its body does not match the response type, decoding throws and the generic error
                // is reported.
                var response = HttpStatement(requestBuilder, httpClient).execute()

                val body = response.bodyAsText()

                // Logging, decoding and the callbacks all run on Dispatchers.Main.
                withContext(Dispatchers.Main) {


                    tracer.print( enviroment, body )

                    val stickersResponse = json.decodeFromString<StickersResponse>(body)

                    delivered = true
                    // Success needs both an empty errors list and non-null data. With no errors
                    // but null data, failure receives an empty list.
                    if (stickersResponse.errors.isEmpty() && stickersResponse.data != null) {
                        success.invoke(stickersResponse.data)
                    } else {
                        failure.invoke(
                            stickersResponse.errors
                        )
                    }
                }

            } catch (e: Exception) {
                // Catches encoding, network, decoding and cast failures, and also exceptions
                // thrown by either callback inside withContext. Failure is only reported here if
                // no callback has been invoked yet.
                httpClient.close()
                if (!delivered) {
                    withContext(Dispatchers.Main) {
                        failure.invoke(getGenericError(e))
                    }
                }
            }
        }
    }

    /**
     * Follows the same steps as getStickers but uses the current-stickers URL and request and
     * response types.
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun getCurrentstickers(
        environment: Environment,
        getStickersRequest: CurrentStickersRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (currentStickers: CurrentStickers) -> Unit,
        failure: (error: List<ServiceError>) -> Unit
    ){
        GlobalScope.launch(Dispatchers.IO) {
            val url = postGetCurrentstickers(environment)
            val httpClient = HttpClientProvider.client
            // Same role as in getStickers: it prevents a second failure callback after a callback
            // has run.
            var delivered = false
            try {
                val requestJson = json.encodeToString(
                    json.serializersModule.serializer(typeOf<CurrentStickersRequest>()),
                    getStickersRequest
                )
                val requestBuilder = HttpRequestBuilder()
                requestBuilder.url(url)
                requestBuilder.contentType(ContentType.Application.Json)
                requestBuilder.accept(ContentType.Application.Json)
                requestBuilder.header("authorization", "Bearer $iAccessTokenBearer")
                requestBuilder.header("AuthorizationAPP", accessToken)
                requestBuilder.header("partnerId", partnerId)
                // The request body is sent as an already encoded JSON string
                requestBuilder.body = requestJson
                val bodyType = typeOf<String>()
                requestBuilder.bodyType = TypeInfos.create(bodyType.javaType, String::class, bodyType)
                requestBuilder.method = HttpMethod.Post
                var response = HttpStatement(requestBuilder, httpClient).execute()

                val body = response.bodyAsText()

                withContext(Dispatchers.Main) {


                    tracer.print( environment, body )

                    val currentStickersResponse = json.decodeFromString<CurrentStickersResponse>(body)

                    // Set after decoding, so a decode failure is still reported as the generic
                    // error.
                    delivered = true
                    // Success needs no errors and non-null data; otherwise failure receives the
                    // response's errors list, which can be empty.
                    if (currentStickersResponse.errors.isEmpty() && currentStickersResponse.data != null) {
                        success.invoke(currentStickersResponse.data)
                    } else {
                        failure.invoke(
                            currentStickersResponse.errors
                        )
                    }
                }

            } catch (e: Exception) {
                // Failure is only reported here, on Dispatchers.Main, if no callback has been invoked yet.
                httpClient.close()
                if (!delivered) {
                    withContext(Dispatchers.Main) {
                        failure.invoke(getGenericError(e))
                    }
                }
            }
        }
    }

}
