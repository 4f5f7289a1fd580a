/*
 * Fetches discount lists and runs coupon actions by posting JSON with a Ktor client, with a cache
 * layer in front of the two list calls. getDiscountCached and getDiscountsLobbyCached each build a
 * CacheFetcher from the endpoint URL and cacheSDK. They hand it two lambdas: one starts the
 * network call, and one parses a response string it passes back. The network helpers post on a
 * Dispatchers.Default coroutine, then close the client and deliver parsed results on
 * Dispatchers.Main. Rejected responses go through errorNewDiscount, which clears the cache and
 * picks between a generic error, the server's errors, or an empty success. cacheSDK stays null
 * until setupCache runs, and every cache clear is skipped while it is null.
 */
package repository.mydiscount

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import repository.tracer.TracerLogs
import unnamed.ActionCouponRequest
import unnamed.BaseRepository
import unnamed.CacheConfig
import unnamed.CacheFetcher
import unnamed.CacheSDK
import unnamed.CouponActionResult
import unnamed.Discount
import unnamed.DiscountApi
import unnamed.DiscountsResponse
import unnamed.EnvironmentConfig
import unnamed.GetDiscountsRequest
import unnamed.HttpClientProvider
import unnamed.LobbyDiscountsResponse
import unnamed.OrderType
import unnamed.PreloadRequest
import unnamed.ServiceError

class NewMyDiscountRepository : BaseRepository(), DiscountApi {
    /**
     * Stays null until setupCache is called; every clear below goes through ?.let, so nothing is
     * cleared before then, and fetch receives null.
     */
    private var cacheSDK: CacheSDK? = null

    /**
     * Network path for the full discount list. It posts xz to the getdiscounts URL and decodes a
     * DiscountsResponse on Main. It calls function only when the body parsed, errors is empty,
     * data is non-null and data.isValid holds. Any other outcome goes to errorNewDiscount, where
     * an empty success is mapped to function(emptyList()).
     */
    private fun getNewDiscountsCached(
        discount: RequestParamsDiscount,
        xz: GetDiscountsRequest,
        y: CacheFetcher,
        function: (List<List<Discount>>) -> Unit,
        function1: (List<ServiceError>) -> Unit
    ) {
        // A fresh scope is created on each call and is not tied to any lifecycle, so results reach
        // the caller only through the two callbacks.
        CoroutineScope(Dispatchers.Default).launch {
            val tl = HttpClientProvider.getInstance(Unit).httpFtoClient
            val s = this@NewMyDiscountRepository.postGetDiscounts(discount.environment)
            try {
                val o = this@NewMyDiscountRepository.httpResponse(
                    tl,
                    s,
                    discount,
                    json.encodeToString(xz)
                )
                val s2 = o.bodyAsText()
                // Closing the client and running the callbacks happen on Main. A body that fails
                // to decode becomes null here rather than reaching the outer catch.
                withContext(Dispatchers.Main) {
                    tl.close()
                    val response = try {
                        json.decodeFromString<DiscountsResponse>(s2)
                    } catch (e: Exception) {
                        null
                    }
                    val data = response?.data
                    // Example: a body that parses with errors = [] but data.isValid false goes to
                    // errorNewDiscount with an empty list, so function1 receives the "isEmpty
                    // error" message.
                    if (response != null && response.errors.isEmpty() && data != null && data.isValid) {
                        function(data.discounts)
                    } else {
                        errorNewDiscount(discount.environment, response?.errors ?: emptyList(), y, function = { function(emptyList()) }, function1 = function1)
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the post or body read clear the cache, log the message and
                // report a one-element generic error. This catch runs outside withContext, so
                // function1 is called on the Default dispatcher here.
                cacheSDK?.let { y.clearCache(it) }
                e.message?.let { tracer.print(discount.environment, it) }
                tl.close()
                function1(getGenericError(e))
            }
        }
    }

    /**
     * Lobby counterpart of getNewDiscountsCached. It decodes a LobbyDiscountsResponse and succeeds
     * when errors is empty and discounts is non-null, with no validity check. On an exception it
     * only logs through exceptionErrorService and does not clear the cache.
     */
    private fun getNewDiscountsLobbyCached(
        discount: RequestParamsDiscount,
        xz: GetDiscountsRequest,
        y: CacheFetcher,
        function: (List<Discount>) -> Unit,
        function1: (List<ServiceError>) -> Unit
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            val tl = HttpClientProvider.getInstance(Unit).httpFtoClient
            val s = this@NewMyDiscountRepository.postGetDiscountsLobby(discount.environment)
            try {
                val o = this@NewMyDiscountRepository.httpResponse(
                    tl,
                    s,
                    discount,
                    json.encodeToString(xz)
                )
                val s2 = o.bodyAsText()
                withContext(Dispatchers.Main) {
                    tl.close()
                    val response = try {
                        json.decodeFromString<LobbyDiscountsResponse>(s2)
                    } catch (e: Exception) {
                        null
                    }
                    val discounts = response?.discounts
                    if (response != null && response.errors.isEmpty() && discounts != null) {
                        function(discounts)
                    } else {
                        errorNewDiscount(discount.environment, response?.errors ?: emptyList(), y, function = { function(emptyList()) }, function1 = function1)
                    }
                }
            } catch (e: Exception) {
                tl.close()
                exceptionErrorService(
                    e.message ?: "", e, discount.environment
                ) { function1(it) }
            }
        }
    }

    /**
     * Posts body d as JSON to URL s. The bearer token gets a "Bearer " prefix, and the other three
     * header values are copied from discount unchanged. The caller owns tl and must close it.
     */
    private suspend fun httpResponse(
        tl: HttpClient, s: String, discount: RequestParamsDiscount, d: String?
    ): HttpResponse {
        return tl.post(s) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("authorization", "Bearer ${discount.iAccessTokenBearer}")
            header("AuthorizationAPP", discount.accessToken)
            header("siteId", discount.partnerId)
            header("vtex-segment", discount.vtexSegment)
            setBody(d)
        }
    }

    /**
     * Ordinals 1 and 2 share one path. Any ordinal past 3 throws, so adding or reordering
     * EnvironmentConfig entries changes or breaks the URL.
     */
    override fun getApiMyDiscount(enviromentConfig: EnvironmentConfig): String {
        // Base path depends on the environment's declaration order
        return "${enviromentConfig.baseUrl()}${
            when (enviromentConfig.ordinal) {
                0 -> "/app/v1/ZVZUDMYHFTJX"
                1, 2 -> "/app/v1/TLBKIOPFQIAL"
                3 -> "/app/v1/GPZGZWVRMT"
                else -> throw NoWhenBranchMatchedException()
            }
        }"
    }

    /**
     * Each endpoint builder appends a fixed suffix to getApiMyDiscount. This URL also initialises
     * the CacheFetcher in getDiscountCached.
     */
    override fun postGetDiscounts(
        enviromentConfig: EnvironmentConfig
    ): String {
        return "${getApiMyDiscount(enviromentConfig)}/getdiscounts"
    }

    override fun postGetDiscountsLobby(
        enviromentConfig: EnvironmentConfig
    ): String {
        return "${getApiMyDiscount(enviromentConfig)}/getdiscountslobby"
    }

    override fun postPreloadGetDiscounts(
        enviromentConfig: EnvironmentConfig
    ): String {
        return "${getApiMyDiscount(enviromentConfig)}/preloadgetdiscounts"
    }

    /**
     * The two coupon endpoints add an extra myDiscount path segment. activateAndDeactivateCoupon
     * picks between them using its Int flag.
     */
    override fun postActivateCoupon(
        enviromentConfig: EnvironmentConfig
    ): String {
        return "${getApiMyDiscount(enviromentConfig)}/myDiscount/activatecoupon"
    }

    override fun postDeactivateCoupon(
        enviromentConfig: EnvironmentConfig
    ): String {
        return "${getApiMyDiscount(enviromentConfig)}/myDiscount/deactivatecoupon"
    }

    /**
     * Public and replaceable; every logging path in this class prints through it together with the
     * environment.
     */
    var tracer: TracerLogs = TracerLogs()

    /**
     * Shared handler for rejected responses. It clears the cache first, whichever branch follows.
     * An empty list yields the generic "isEmpty error", and any other list is forwarded as is.
     * Only the first error's message is checked. Exceptions thrown by the callbacks are caught and
     * turned into a generic error.
     */
    private fun errorNewDiscount(
        pu: EnvironmentConfig,
        list: List<ServiceError>,
        y: CacheFetcher? = null,
        function: () -> Unit = {},
        function1: (List<ServiceError>) -> Unit
    ) {
        cacheSDK?.let { y?.clearCache(it) }
        try {
            if (list.isEmpty()) {
                function1(genericErrorService())
            } else if ((list[0].message ?: "").contains("cannot retrieve data", true)) {
                function()
            } else {
                function1(list)
            }
        } catch (e: Exception) {
            exceptionErrorService(
                e.message ?: "",
                e,
                pu
            ) { function1(it) }
        }
    }

    /**
     * Logs s with the environment, then passes a one-element list built from e.message.
     */
    private fun exceptionErrorService(
        s: String,
        e: Exception,
        pu: EnvironmentConfig,
        function: (List<ServiceError>) -> Unit
    ) {
        tracer.print(pu, s)
        function(getGenericError(e))
    }

    /**
     * Both helpers return a single ServiceError with code "1". getGenericError embeds the
     * exception message, and a null message prints as "null" inside the template.
     */
    private fun genericErrorService(): List<ServiceError> =
        List(1) { ServiceError("1", "Ha ocurrido un error con la conexión: isEmpty error") }

    private fun getGenericError(error: Exception): List<ServiceError> =
        List(1) { ServiceError("1", "Ha ocurrido un error con la conexión: ${error.message}") }

    /**
     * The Boolean passed to success is false for results from the network lambda. It is true only
     * when the trailing lambda parsed valid data. Cache entries are looked up with
     * OrderType.MYNEWDISCOUNTS and the segment value, and l and scope are passed straight through
     * to fetch.
     */
    fun getDiscountCached(
        requestParamsDiscount: RequestParamsDiscount,
        getDiscountsRequest: GetDiscountsRequest,
        l: Long,
        success: (List<List<Discount>>, Boolean) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        val cacheFetcher = CacheFetcher().apply {
            init(
                postGetDiscounts(requestParamsDiscount.environment), cacheSDK
            )
        }
        cacheFetcher.fetch(
            cacheSDK,
            OrderType.MYNEWDISCOUNTS,
            requestParamsDiscount.vtexSegment,
            Dispatchers.Main,
            scope,
            l,
            {
                getNewDiscountsCached(
                    requestParamsDiscount,
                    getDiscountsRequest,
                    cacheFetcher,
                    { success(it, false) },
                    { failure(it) }
                )
            }) { response ->
            val discountsResponse = try {
                json.decodeFromString<DiscountsResponse>(response)
            } catch (e: Exception) {
                null
            }
            if (discountsResponse != null) {
                if (discountsResponse.errors.isEmpty()) {
                    val data = discountsResponse.data
                    if (data != null && data.isValid) {
                        success(data.discounts, true)
                        return@fetch
                    }
                }
                // Reached when errors is non-empty, or when errors is empty but data is null or
                // invalid. In the second case the empty list yields the generic error.
                errorNewDiscount(
                    requestParamsDiscount.environment,
                    discountsResponse.errors,
                    cacheFetcher,
                    { success(emptyList(), false) },
                    { failure(it) }
                )
            } else {
                failure(getGenericError(Exception("Ha ocurrido un error con la conexión: JsonException")))
                cacheSDK?.let { it1 -> cacheFetcher.clearCache(it1) }
            }
        }
    }

    /**
     * Mirrors getDiscountCached for the lobby endpoint and OrderType.MYNEWDISCOUNTSLOBBY. There is
     * no Boolean flag, and success needs only a non-null discounts list.
     */
    fun getDiscountsLobbyCached(
        requestParamsDiscount: RequestParamsDiscount,
        getDiscountsRequest: GetDiscountsRequest,
        l: Long,
        success: (List<Discount>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        val cacheFetcher = CacheFetcher().apply {
            init(
                postGetDiscountsLobby(requestParamsDiscount.environment), cacheSDK
            )
        }
        cacheFetcher.fetch(
            cacheSDK,
            OrderType.MYNEWDISCOUNTSLOBBY,
            requestParamsDiscount.vtexSegment,
            Dispatchers.Main,
            scope,
            l,
            {
                getNewDiscountsLobbyCached(
                    requestParamsDiscount,
                    getDiscountsRequest,
                    cacheFetcher,
                    { success(it) },
                    { failure(it) }
                )
            }) { response ->
            val lobbyResponse = try {
                json.decodeFromString<LobbyDiscountsResponse>(response)
            } catch (e: Exception) {
                null
            }
            if (lobbyResponse != null) {
                if (lobbyResponse.errors.isEmpty()) {
                    val discounts = lobbyResponse.discounts
                    if (discounts != null) {
                        success(discounts)
                        return@fetch
                    }
                }
                errorNewDiscount(
                    requestParamsDiscount.environment,
                    lobbyResponse.errors,
                    cacheFetcher,
                    { success(emptyList()) },
                    { failure(it) }
                )
            } else {
                failure(getGenericError(Exception("Ha ocurrido un error con la conexión: JsonException")))
                cacheSDK?.let { it1 -> cacheFetcher.clearCache(it1) }
            }
        }
    }

    /**
     * i == 1 activates the coupon and any other value deactivates it. Decoding happens before the
     * switch to Main, so a malformed body lands in the catch and reaches failure on the Default
     * dispatcher as a generic error.
     */
    fun activateAndDeactivateCoupon(
        requestParamsDiscount: RequestParamsDiscount,
        actionCouponRequest: ActionCouponRequest,
        i: Int,
        success: (CouponActionResult) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            val tl = HttpClientProvider.getInstance(Unit).httpFtoClient
            val s = if (i == 1) {
                postActivateCoupon(requestParamsDiscount.environment)
            } else {
                postDeactivateCoupon(requestParamsDiscount.environment)
            }
            try {
                val response = httpResponse(
                    tl,
                    s,
                    requestParamsDiscount,
                    json.encodeToString(actionCouponRequest)
                ).bodyAsText()
                val result = json.decodeFromString<CouponActionResult>(response)
                withContext(Dispatchers.Main) {
                    tl.close()
                    success(result)
                }
            } catch (e: Exception) {
                tl.close()
                exceptionErrorService(
                    e.message ?: "", e, requestParamsDiscount.environment
                ) { failure(it) }
            }
        }
    }

    fun preloadGetDiscounts(
        request: PreloadRequest,
        environment: EnvironmentConfig,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        vtexSegment: String,
        success: (Boolean) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            // Unlike the other calls, this one uses httpClient rather than httpFtoClient. It takes
            // the header values as separate arguments instead of a RequestParamsDiscount.
            val tl = HttpClientProvider.getInstance(Unit).httpClient
            val s = postPreloadGetDiscounts(environment)
            try {
                val body = json.encodeToString(request)
                val response = tl.post(s) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("siteId", partnerId)
                    header("vtex-segment", vtexSegment)
                    setBody(body)
                }
                val text = response.bodyAsText()
                withContext(Dispatchers.Main) {
                    tl.close()
                    // The body is never parsed: any non-empty text reports true and an empty body
                    // reports false.
                    success(text.isNotEmpty())
                }
            } catch (e: Exception) {
                tl.close()
                exceptionErrorService(
                    e.message ?: "", e, environment
                ) { failure(it) }
            }
        }
    }

    /**
     * Must run before the cached fetches if caching and cache clearing are to take effect. Each
     * call replaces the previous CacheSDK instance.
     */
    fun setupCache(databaseDriverFactory: CacheConfig) {
        cacheSDK = CacheSDK(databaseDriverFactory)
    }
}
