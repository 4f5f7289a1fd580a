package repository.profile

import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.AssociateBody
import unnamed.AssociationResult
import unnamed.CacheFetcher
import unnamed.ClientProvider
import unnamed.Environment
import unnamed.OrderDetail
import unnamed.OrderDetailResponse
import unnamed.OrderType
import unnamed.ProfileContract
import unnamed.ServiceError
import unnamed.BaseRepository
import unnamed.ql

class ProfileRepository : BaseRepository(), ProfileContract {

    fun getOrderDetail(
        enviroment: Environment,
        orderId: String,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OrderDetail) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(ql.b) {
            // A new client is created on every call, and it is closed on both the success and
            // exception paths.
            val client = ClientProvider().client
            val url = getOrderDetailUrl(enviroment, orderId, version)

            try {
                val response = client.request(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    method = HttpMethod.Get
                }

                val orderDetailJson = response.bodyAsText()
                withContext(ql.a) {
                    client.close()
                    tracer.print(enviroment, orderDetailJson)
                    // A decode exception thrown here reaches the catch below and is reported
                    // through failure.
                    json.decodeFromString<OrderDetailResponse>(orderDetailJson).run {
                        val detail = orderDetail
                        // Success needs both an empty error list and a non-null orderDetail; if
                        // errors are empty but orderDetail is null, failure receives an empty
                        // list.
                        if (this.errors.isEmpty() && detail != null) {
                            success(detail)
                        } else
                            failure(this.errors)
                    }
                }
            } catch (error: Exception) {
                client.close()
                // Any exception, whether from the network or from decoding, is turned into the
                // generic error list.
                failure(error.getGenericError())
            }
        }
    }

    fun getOrderDetailCached(
        enviroment: Environment,
        orderId: String,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OrderDetail) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        // Shared by the cache read and the network update, so the same success/failure rule
        // applies to cached and fresh JSON.
        val sendResponse: (String) -> Unit = sendResponse@{ jsonResponse ->
            tracer.print(enviroment, jsonResponse)

            json.decodeFromString<OrderDetailResponse>(jsonResponse).run {
                if (this.errors.isEmpty()) {
                    orderDetail?.let {
                        success(it)
                        return@sendResponse
                    }
                }
                failure(this.errors)
            }
        }

        scope.launch(ql.b) {
            val client = ClientProvider().cacheClient
            val url = getOrderDetailUrl(enviroment, orderId, version)

            // Cached data is delivered first, then refreshed from the network
            val cacheFetcher = CacheFetcher()
            // The cache key combines environment, orderId and version, so each version of an order
            // is cached separately.
            cacheFetcher.setup(enviroment.toString() + orderId + version, cacheSDK)

            try {
                // The cache is read before the request starts, so stored data can be delivered
                // while the network call is still pending.
                cacheFetcher.readCached(cacheSDK, OrderType.ORDERDETAIL, ql.a, scope, sendResponse)

                val response = client.request(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    method = HttpMethod.Get
                }

                val orderDetailJson = response.bodyAsText()
                // The body is already read, so the client can be closed before the cache update
                // and its callback.
                client.close()
                cacheFetcher.updateCache(cacheSDK, OrderType.ORDERDETAIL, enviroment,
                    orderDetailJson, ql.a, scope, sendResponse)
            } catch (error: Exception) {
                client.close()
                failure(error.getGenericError())
            }
        }
    }

    override fun getOrderDetailUrl(enviromentConfig: Environment, orderId: String, version: Int): String {
        // For example, orderId "A1" with version 2 gives "<apiProfile>/orderdetail/A1?version=2".
        return "${enviromentConfig.getApiProfile()}/orderdetail/${orderId}?version=${version}"
    }

    fun getOrderFormData(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        email: String,
        orderFormId: String,
        success: (result: AssociationResult) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(ql.b) {
            val client = ClientProvider().client
            val url = enviroment.postAssociateOrderFormIdUrl()

            try {
                // A serialization error here is also caught and routed to failure.
                val body = json.encodeToString(AssociateBody(email, orderFormId))
                val response = client.request(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                    method = HttpMethod.Post
                }
                response.bodyAsText().let {
                    withContext(ql.a) {
                        client.close()
                        success(json.decodeFromString<AssociationResult>(it))
                    }
                }
            } catch (error: Exception) {
                client.close()
                failure(error.getGenericError())
            }
        }
    }

}
