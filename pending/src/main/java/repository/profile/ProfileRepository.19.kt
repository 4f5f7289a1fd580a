package repository.profile

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.tracer.TracerLogs
import unnamed.CacheConfig
import unnamed.CacheSDK
import unnamed.Environment
import unnamed.NetworkClient
import unnamed.OrderFormResult
import unnamed.ProfileContract
import unnamed.AssociationResult
import unnamed.ServiceError
import unnamed.TopicsResult
import unnamed.BaseRepository

class ProfileRepository : BaseRepository(),
    ProfileContract {

    /**
     * This stays null until setupCache runs.
     */
    internal var cacheSDK: CacheSDK? = null

    /**
     * Logger personalizado do SDK.
     *
     * O logger personalizado permite controlar como os logs são exibidos e gerenciados.
     */
    var tracer = TracerLogs()


    override fun getTopics(
        environment: Environment,
        deviceToken: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (result: TopicsResult) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {
        // Returns at once; the request runs on the IO dispatcher and the result arrives only
        // through the callbacks.
        scope.launch(Dispatchers.IO) {
            val httpClient = NetworkClient().httpClient
            // This two-argument call is a different overload that builds the topics URL, so it
            // does not recurse into this method.
            val url = getTopics(environment, deviceToken)
            try {
                val request = HttpRequestBuilder()
                request.url(url)
                request.contentType(ContentType.Application.Json)
                // Only the bearer token gets the "Bearer " prefix; accessToken and partnerId are
                // sent as-is.
                request.header("authorization", "Bearer $iAccessTokenBearer")
                request.header("AuthorizationAPP", accessToken)
                request.header("partnerId", partnerId)
                request.method = HttpMethod.Get
                val response: HttpResponse = HttpStatement(request, httpClient).execute()
                val json: String = response.bodyAsText()

                // Results are delivered on the main thread
                withContext(Dispatchers.Main) {
                    // The client is handed on here, so this method closes it only on the exception
                    // path.
                    fetchTopicsResult(
                        repositories = this@ProfileRepository,
                        environment = environment,
                        json = json,
                        httpClient = httpClient,
                        success = { topicResult ->
                            success(topicResult)
                        },
                        failure = { errors ->
                            failure(errors)
                        }
                    )
                }

            } catch (exception: Exception) {
                httpClient.close()
                // Any exception from building, sending or reading the request becomes the generic
                // error list.
                failure(getGenericError(exception))
            }
        }
    }


    override fun getOrderFormId(
        enviroment: Environment,
        email: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (result: AssociationResult) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {
        // This takes two steps: create the order form, then look up its details for this email.
        // Errors from either step reach the same failure callback.
        createOrderFormId(enviroment,
            iAccessTokenBearer = iAccessTokenBearer,
            accessToken = accessToken,
            partnerId = partnerId, { orderFormResult ->
                scope.launch(Dispatchers.IO) {
                    fetchOrderFormDetails(
                        repository = this@ProfileRepository,
                        enviroment = enviroment,
                        email = email,
                        orderFormResult = orderFormResult,
                        failure = failure,
                        iAccessTokenBearer = iAccessTokenBearer,
                        accessToken = accessToken,
                        partnerId = partnerId,
                        success = success
                    )
                }
            }, { errors ->
                failure(errors)
            })
    }

    override fun getOrderFormIdGuest(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (result: OrderFormResult) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {
        // Unlike getOrderFormId, this skips the details lookup and returns the created order form
        // directly.
        createOrderFormId(enviroment,
            iAccessTokenBearer = iAccessTokenBearer,
            accessToken = accessToken,
            partnerId = partnerId, { formResult ->
                success(formResult)
            }, { errors ->
                failure(errors)
            })
    }

    override fun setupCache(databaseDriverFactory: CacheConfig) {
        // Each call replaces any previous cache instance.
        cacheSDK = CacheSDK(databaseDriverFactory)
    }
}
