package repository.profile

import unnamed.AppDispatchers
import unnamed.BaseRepository
import unnamed.CacheFetcher
import unnamed.Environment
import unnamed.HeaderUtils
import unnamed.HttpCall
import unnamed.HttpClientProvider
import unnamed.JsonCodec
import unnamed.MediaTypes
import unnamed.OrderType
import unnamed.OrdersPage
import unnamed.OrdersResponse
import unnamed.ProfileContract
import unnamed.RequestBuilder
import unnamed.RequestMethod
import unnamed.RequestUrlUtils
import unnamed.ResponseBodyReader
import unnamed.ServiceError
import kotlinx.coroutines.launch

/**
 * Order-list calls that combine a cached copy with a fresh network fetch. All three methods use
 * cache type LISTORDERSCG and the same request headers.
 */
internal class ProfileRepository : BaseRepository(), ProfileContract {

    // region cache

    override fun listOrdersCGCached(
        environment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (response: OrdersPage) -> Unit,
        failure: (error: List<ServiceError>) -> Unit,
    ) {
        // Shared by cache.load and cache.refresh, so cached and fresh JSON get the same decoding
        // and status filter.
        val sendResponse: (String) -> Unit = { jsonResponse ->
            getTracer().print(environment, jsonResponse)
            val listOrdersResponse =
                JsonCodec.decode(OrdersResponse::class.java, json.module, json, jsonResponse) as OrdersResponse
            val orders = listOrdersResponse.page?.orders?.filter { statusFilter(it.status) } ?: emptyList()
            if (listOrdersResponse.errors.isNotEmpty() || listOrdersResponse.page == null) {
                // If page is null and no errors were sent, failure receives an empty list.
                failure(listOrdersResponse.errors)
            } else {
                // Orders are filtered by status but paging is passed through unchanged, so its
                // counts can exceed orders.size.
                success(
                    OrdersPage(
                        orders = orders,
                        paging = listOrdersResponse.page.paging
                    )
                )
            }
        }

        // The network call runs on the io dispatcher. The catch below calls failure on that
        // coroutine, not on the main dispatcher handed to the cache.
        scope.launch(AppDispatchers.io) {
            val cacheType = OrderType.LISTORDERSCG
            val client = HttpClientProvider().client
            val listOrders = getListOrders(environment, page, version)
            val cache =
                CacheFetcher().also { it.attach(listOrders, cacheSDK) }
            try {
                cache.load(cacheSDK, cacheType, AppDispatchers.main, scope, sendResponse)
                val request = RequestBuilder()
                RequestUrlUtils.url(request, listOrders)
                HeaderUtils.contentType(request, MediaTypes.Application.json)
                HeaderUtils.header(request, "authorization", "Bearer $iAccessTokenBearer")
                HeaderUtils.header(request, "AuthorizationAPP", accessToken)
                HeaderUtils.header(request, "partnerId", partnerId)
                request.method = RequestMethod.Get
                val response = HttpCall(request, client).execute()
                val jsonResult = ResponseBodyReader.readText(response)
                // The client is closed only after the body has been read, and again in catch so a
                // failed execute or read still releases it.
                client.close()
                cache.refresh(
                    cacheSDK,
                    cacheType,
                    environment,
                    jsonResult,
                    AppDispatchers.main,
                    scope,
                    sendResponse
                )
            } catch (e: Exception) {
                client.close()
                // Any exception, including one from cache.load, is reported through failure.
                failure(
                    getGenericError(e)
                )
            }
        }
    }

    override suspend fun listOrdersCGPaginateCached(
        environment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
    ): OrdersResponse? {
        val cacheType = OrderType.LISTORDERSCG
        var ordersResponse: OrdersResponse? = null
        // Each run overwrites ordersResponse, so the value returned is the last one set.
        val sendResponse: (String) -> Unit = { jsonResponse ->
            getTracer().print(environment, jsonResponse)
            val listOrdersResponse =
                JsonCodec.decode(OrdersResponse::class.java, json.module, json, jsonResponse) as OrdersResponse
            val orders = listOrdersResponse.page?.orders?.filter { statusFilter(it.status) } ?: emptyList()
            ordersResponse = OrdersResponse(
                errors = listOrdersResponse.errors,
                page = listOrdersResponse.page?.paging?.let {
                    // Page is dropped whenever paging is null, even if orders were decoded.
                    OrdersPage(
                        orders = orders,
                        paging = it
                    )
                }
            )
        }
        val client = HttpClientProvider().client
        val listOrders = getListOrders(environment, page, version)
        val cache =
            CacheFetcher().also { it.attach(listOrders, cacheSDK) }
        // Unlike the other two methods, this call is outside the try, so an exception here reaches
        // the caller instead of returning null.
        cache.load(cacheSDK, cacheType, AppDispatchers.main, scope, sendResponse)
        try {
            val request = RequestBuilder()
            RequestUrlUtils.url(request, listOrders)
            HeaderUtils.contentType(request, MediaTypes.Application.json)
            HeaderUtils.header(request, "authorization", "Bearer $iAccessTokenBearer")
            HeaderUtils.header(request, "AuthorizationAPP", accessToken)
            HeaderUtils.header(request, "partnerId", partnerId)
            request.method = RequestMethod.Get
            val response = HttpCall(request, client).execute()
            val jsonResult = ResponseBodyReader.readText(response)
            client.close()
            cache.refresh(
                cacheSDK,
                cacheType,
                environment,
                jsonResult,
                AppDispatchers.main,
                scope,
                sendResponse
            )
        } catch (e: Exception) {
            client.close()
            // Every failure collapses to null, and no error details are kept.
            return null
        }
        // This is null if sendResponse has not run by this point.
        return ordersResponse
    }

    override fun listOrdersCached(
        environment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
    ) {
        scope.launch(AppDispatchers.io) {
            val cacheType = OrderType.LISTORDERSCG
            val client = HttpClientProvider().client
            val listOrders = getListOrders(environment, page, version)
            val cache =
                CacheFetcher().also { it.attach(listOrders, cacheSDK) }
            try {
                // The callbacks are empty, so nothing reaches the caller. Errors are dropped after
                // the client is closed.
                cache.load(cacheSDK, cacheType, AppDispatchers.main, scope) { }
                val request = RequestBuilder()
                RequestUrlUtils.url(request, listOrders)
                HeaderUtils.contentType(request, MediaTypes.Application.json)
                HeaderUtils.header(request, "authorization", "Bearer $iAccessTokenBearer")
                HeaderUtils.header(request, "AuthorizationAPP", accessToken)
                HeaderUtils.header(request, "partnerId", partnerId)
                request.method = RequestMethod.Get
                val response = HttpCall(request, client).execute()
                val jsonResult = ResponseBodyReader.readText(response)
                client.close()
                cache.refresh(
                    cacheSDK,
                    cacheType,
                    environment,
                    jsonResult,
                    AppDispatchers.main,
                    scope
                ) { }
            } catch (e: Exception) {
                client.close()
            }
        }
    }

    // endregion cache
}
