/*
 * Sends product-offer and product-resume requests to an environment-specific engine-offers API and
 * turns the JSON replies into success, failure or offline callbacks. Each public request method
 * builds its URL from getApiEngineOffers and launches a coroutine on Dispatchers.Main. It then
 * posts the JSON-encoded request with two authorization headers, closes the client and decodes or
 * hands on the reply. The cache-backed variants pass the raw reply to a CacheFetcher built around
 * cacheSDK, which stays null until setupCache is called. Every error path closes the client before
 * reporting.
 */
package repository.engineoffers

import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import repository.smileid.encodeBase64ToString
import repository.tracer.TracerLogs
import unnamed.BaseRepository
import unnamed.CacheConfig
import unnamed.CacheFetcher
import unnamed.CacheSDK
import unnamed.EngineOffers
import unnamed.Environment
import unnamed.ErrorUtils
import unnamed.HttpClientProvider
import unnamed.MathUtils
import unnamed.OrderType
import unnamed.ProductOffer
import unnamed.ProductResume
import unnamed.ProductResumeRequest
import unnamed.ProductResumeResponse
import unnamed.ProductsOffersRequest
import unnamed.ProductsOffersResponse
import unnamed.ServiceError

/**
 * cacheSDK starts null, so CacheFetcher.setup and fetch receive null for any call made before
 * setupCache.
 */
class EngineOffersRepository: BaseRepository(), EngineOffers {
    private var cacheSDK: CacheSDK? = null

    var tracer: TracerLogs = TracerLogs()

    /**
     * Wraps an exception as a list holding exactly one ServiceError with code "1" and the
     * exception message in its text; callers pair it with status 500.
     */
    private fun getGenericError(exception: Exception): List<ServiceError> {
        return arrayListOf<ServiceError>().apply {
            repeat(1) {
                add(ServiceError("1", "Ha ocurrido un error con la conexión: ${exception.message}"))
            }
        }
    }

    /**
     * DEMO and PRODUCTION share the same path segment, which the other environments take too.
     */
    override fun getApiEngineOffers(environmentConfig: Environment) = when (environmentConfig) {
        Environment.QA -> "${environmentConfig.baseUrl()}/app/v1/TRGJYSDWGCEQ"
        Environment.DEMO -> "${environmentConfig.baseUrl()}/app/v1/SYUEJNBASTQ"
        Environment.STAGE -> "${environmentConfig.baseUrl()}/app/v1/LMKRXLFVKKHW"
        Environment.PRODUCTION -> "${environmentConfig.baseUrl()}/app/v1/SYUEJNBASTQ"
        else -> "${environmentConfig.baseUrl()}/app/v1/SYUEJNBASTQ"
    }

    /**
     * Both endpoint helpers append a fixed suffix to the environment base path.
     */
    fun getProductOffers(environmentConfig: Environment) = "${getApiEngineOffers(environmentConfig)}/ProductsOffers"

    /**
     * This one-argument overload returns a URL string; the eight-argument getProductResume below
     * sends the request.
     */
    fun getProductResume(environmentConfig: Environment) = "${getApiEngineOffers(environmentConfig)}/GetProductResume"

    /**
     * Sends the request and stores the raw reply through the cache only: no callback reports the
     * result, and a failure only prints its stack trace.
     */
    fun addProductsOffersWithCache(environment: Environment, iAccessTokenBearer: String, accessToken: String, productsOffers: ProductsOffersRequest) {
        CoroutineScope(Dispatchers.Main).launch {
            val fastClient = HttpClientProvider.client
            val baseUrl = getProductOffers(environment)

            // The request is changed in place. "C.C" becomes "2" and every other value becomes
            // "3", so a second call with the same object sends "3".
            productsOffers.documentType = if (productsOffers.documentType == "C.C") "2" else "3"

            val y = CacheFetcher().also {
                it.setup(baseUrl, cacheSDK)
            }

            try {
                val postData = getJson().encodeToString(productsOffers)

                val response = fastClient.post {
                    url(baseUrl)
                    contentType(ContentType.Application.Json)
                    headers {
                        append("authorization", "Bearer $iAccessTokenBearer")
                        append("AuthorizationAPP", accessToken)
                    }
                    setBody(postData)
                }.bodyAsText()

                // The client is closed on both the success and the catch path, before the cache
                // step runs.
                fastClient.close()

                // The trailing empty lambda means the cached reply is not passed on anywhere.
                y.fetch(cacheSDK, OrderType.PRODUCTSOFFERS, environment, response, Dispatchers.IO, scope) { }
            } catch (exception: Exception) {
                fastClient.close()

                exception.printStackTrace()
            }
        }
    }

    /**
     * Fetches offers without cache and reports either success with the decoded offers or failure
     * with the server's errors and code.
     */
    fun productsOffers(environment: Environment,
                       iAccessTokenBearer: String,
                       accessToken: String,
                       productsOffers: ProductsOffersRequest,
                       success: ((List<ProductOffer>) -> Unit),
                       failure: ((List<ServiceError>, Int) -> Unit)) {
        CoroutineScope(Dispatchers.Main).launch {
            val client = HttpClientProvider.client
            val baseUrl = getProductOffers(environment)

            productsOffers.documentType = if (productsOffers.documentType == "C.C") "2" else "3"

            try {
                val postData = getJson().encodeToString(productsOffers)

                val response = client.post {
                    url(baseUrl)
                    contentType(ContentType.Application.Json)
                    headers {
                        append("authorization", "Bearer $iAccessTokenBearer")
                        append("AuthorizationAPP", accessToken)
                    }
                    setBody(postData)
                }.bodyAsText()

                // Decoding, closing and both callbacks run on Dispatchers.IO, so success and
                // failure are not invoked on the main thread. An exception thrown here, including
                // one from a callback, reaches the outer catch and becomes a generic 500 failure.
                withContext(Dispatchers.IO) {
                    tracer.print(environment, response)

                    val json = getJson()
                    val productsOffersResponse = json.decodeFromString<ProductsOffersResponse>(response)

                    productsOffersResponse.offers.forEach {
                        // Prices are scaled by 100, passed through MathUtils.round and divided
                        // back. For example, 12.345 is rounded as 1234.5 before dividing.
                        it.price = MathUtils.round(it.price * 100.0) / 100.0
                    }

                    client.close()

                    // A reply with no errors but an empty offer list is treated as a failure and
                    // reported with the response code.
                    if (productsOffersResponse.errors.isEmpty() && productsOffersResponse.offers.isNotEmpty()) {
                        success(productsOffersResponse.offers)
                    } else {
                        failure(productsOffersResponse.errors, productsOffersResponse.code)
                    }
                }
            } catch (exception: Exception) {
                client.close()

                failure(getGenericError(exception), 500)
            }
        }
    }

    /**
     * Same result contract as productsOffers, but the decoded reply reaches the callbacks through
     * sendResponse. When enableCache is true, sendResponse is also handed to the cache read that
     * runs before the network call.
     */
    fun productsOffersWithCache(environment: Environment,
                                iAccessTokenBearer: String,
                                accessToken: String,
                                productsOffers: ProductsOffersRequest,
                                enableCache: Boolean,
                                success: ((List<ProductOffer>) -> Unit),
                                failure: ((List<ServiceError>, Int) -> Unit)) {

        // Nothing here catches decode errors. An exception from decodeFromString goes to whoever
        // invokes this lambda, not to failure.
        val sendResponse: (String) -> Unit = { jsonResponse ->
            tracer.print(environment, jsonResponse)

            val json = getJson()
            val productsOffersResponse = json.decodeFromString<ProductsOffersResponse>(jsonResponse)

            productsOffersResponse.offers.forEach {
                // Uses the same two-decimal scaling as productsOffers.
                it.price = MathUtils.round(it.price * 100.0) / 100.0
            }

            if (productsOffersResponse.errors.isEmpty() && productsOffersResponse.offers.isNotEmpty()) {
                success(productsOffersResponse.offers)
            } else {
                failure(productsOffersResponse.errors, productsOffersResponse.code)
            }
        }

        // Unlike productsOffers, this path does not switch to Dispatchers.IO itself. Which
        // dispatcher runs sendResponse is left to CacheFetcher, which receives Dispatchers.IO and
        // scope.
        CoroutineScope(Dispatchers.Main).launch {
            val fastClient = HttpClientProvider.client
            val baseUrl = getProductOffers(environment)

            val y = CacheFetcher().also {
                it.setup(baseUrl, cacheSDK)
            }

            // This applies the same in-place document-type mapping as the other offer requests,
            // after the CacheFetcher has been set up with the URL.
            productsOffers.documentType = if (productsOffers.documentType == "C.C") "2" else "3"

            try {
                if (enableCache) {
                    // The cache read is started before the POST is built, so any cached reply can
                    // be reported while the network request is still pending.
                    y.fetchFromCache(cacheSDK, OrderType.PRODUCTSOFFERS, Dispatchers.IO, scope, sendResponse)
                }

                val postData = getJson().encodeToString(productsOffers)

                val response = fastClient.post {
                    url(baseUrl)
                    contentType(ContentType.Application.Json)
                    headers {
                        append("authorization", "Bearer $iAccessTokenBearer")
                        append("AuthorizationAPP", accessToken)
                    }
                    setBody(postData)
                }.bodyAsText()

                fastClient.close()

                // The fresh reply goes to fetch together with sendResponse; storing it and calling
                // the callbacks are both done by CacheFetcher.
                y.fetch(cacheSDK, OrderType.PRODUCTSOFFERS, environment, response, Dispatchers.IO, scope, sendResponse)
            } catch (exception: Exception) {
                fastClient.close()

                // A network or encoding error is reported as a generic 500 failure, even if the
                // cache read has already delivered a result.
                failure(getGenericError(exception), 500)
            }
        }
    }

    /**
     * Requests the product resume. Besides success and failure, there is an offline callback that
     * is chosen only for certain 500 replies.
     */
    fun getProductResume(environment: Environment,
                       iAccessTokenBearer: String,
                       accessToken: String,
                       productResume: ProductResumeRequest,
                       success: ((ProductResume) -> Unit),
                       failure: ((List<ServiceError>, Int) -> Unit),
                       offline: (() -> Unit),
                       profileData: String) {
        CoroutineScope(Dispatchers.Main).launch {
            val client = HttpClientProvider.client
            val baseUrl = getProductResume(environment)

            try {
                // The profile data is Base64-encoded and sent as the profileData header, not in
                // the JSON body.
                val profileDataEncode = encodeBase64ToString(profileData)

                val postData = getJson().encodeToString(productResume)

                val response = client.post {
                    url(baseUrl)
                    contentType(ContentType.Application.Json)
                    headers {
                        append("authorization", "Bearer $iAccessTokenBearer")
                        append("AuthorizationAPP", accessToken)
                        append("profileData", profileDataEncode)
                    }
                    setBody(postData)
                }.bodyAsText()

                withContext(Dispatchers.IO) {
                    tracer.print(environment, response)

                    val productsOffersResponse = getJson().decodeFromString<ProductResumeResponse>(response)

                    // Success requires both an empty error list and a non-null result; the null
                    // check also lets result be passed to success as non-null.
                    if (productsOffersResponse.errors.isEmpty() && productsOffersResponse.result != null) {
                        client.close()

                        success(productsOffersResponse.result)
                    } else {
                        // Non-500 codes always go to failure. For 500, the text of the first error
                        // decides; a null message counts as empty and so leads to offline.
                        if (productsOffersResponse.code == 500) {
                            // A server error that is not a cancellation is reported as offline
                            if (!ErrorUtils.firstError(productsOffersResponse.errors).message.orEmpty().contains("The operation was canceled.")) {
                                client.close()

                                offline()
                            } else {
                                client.close()

                                // For example, code 500 whose first error message contains "The
                                // operation was canceled." ends here as failure(errors, 500).
                                failure(productsOffersResponse.errors, productsOffersResponse.code)
                            }
                        } else {
                            client.close()

                            failure(productsOffersResponse.errors, productsOffersResponse.code)
                        }
                    }
                }
            } catch (exception: Exception) {
                // The client is closed on every branch above and here, before each callback.
                client.close()

                failure(getGenericError(exception), 500)
            }
        }
    }

    /**
     * Must be called before any cache-backed request for the CacheFetcher to receive a non-null
     * CacheSDK; each call replaces the previous instance.
     */
    fun setupCache(databaseDriverFactory: CacheConfig) {
        cacheSDK = CacheSDK(databaseDriverFactory)
    }
}
