package repository.profile

import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import unnamed.Addresses
import unnamed.AddressesResponse
import unnamed.BaseRepository
import unnamed.CacheFetcher
import unnamed.Environment
import unnamed.HttpClients
import unnamed.OrderType
import unnamed.ProfileContract
import unnamed.ServiceError

class ProfileRepository : BaseRepository(), ProfileContract {
    override fun getApiProfile(enviromentConfig: Environment): String {
        val baseUrl = enviromentConfig.baseUrl()
        // The path is picked by the enum's ordinal, so reordering Environment's constants changes
        // which path each environment gets; any ordinal above 3 throws.
        val path = when (enviromentConfig.ordinal) {
            0 -> "/app/v1/DAAHIBOWNVRP"
            1, 2 -> "/app/v1/XHDTTNKNEKIH"
            3 -> "/app/v1/DPPZRVVHTC"
            else -> throw NoWhenBranchMatchedException()
        }
        return "$baseUrl$path"
    }

    override fun getAddressUrl(
        enviromentConfig: Environment,
        orderFormId: String
    ): String {
        return "${getApiProfile(enviromentConfig)}/getAddresses?orderFormId=$orderFormId"
    }

    fun getAddresses(
        enviroment: Environment,
        orderFormId: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Addresses) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.Default) {
            val client = HttpClients.client
            val url: String = getAddressUrl(enviroment, orderFormId)
            try {
                val response: HttpResponse = client.get(url) {
                    contentType(ContentType.Application.Json)
                    // The "Bearer " prefix is added here, so iAccessTokenBearer must be the bare
                    // token.
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }
                val result =
                    response.bodyAsText()
                withContext(
                    Dispatchers.IO
                ) {
                    processAddresses(
                        enviroment,
                        result,
                        client,
                        success,
                        failure
                    )
                }
            } catch (e: Exception) {
                // Only the error path closes the client here. On success the client is handed to
                // processAddresses instead.
                client.close()
                failure(getGenericError(e))
            }
        }
    }

    fun getAddressesCached(
        enviroment: Environment,
        orderFormId: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Addresses) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        // Success fires only when the error list is empty and addresses is non-null. Otherwise
        // failure gets response.errors, which is empty when addresses alone is missing.
        val sendResponse: (String) -> Unit = { jsonResponse ->
            tracer.print(
                enviroment,
                jsonResponse
            )
            val response: AddressesResponse = json.decodeFromString(jsonResponse)
            val addresses = response.addresses
            if (response.errors.isEmpty() && addresses != null) {
                success.invoke(addresses)
            } else {
                failure.invoke(response.errors)
            }
        }
        scope.launch(Dispatchers.Default) {
            val client = HttpClients.cachedClient

            val url: String = getAddressUrl(enviroment, orderFormId)

            val cacheFetcher = CacheFetcher()
            cacheFetcher.prepare(
                orderFormId.toString(),
                cacheSDK
            )

            try {
                // sendCached and storeAndSend both receive sendResponse, so success or failure may
                // run more than once for a single call: once from cached data and again for the
                // fresh network result.
                cacheFetcher.sendCached(
                    cacheSDK,
                    OrderType.ADDRESSES,
                    Dispatchers.IO,
                    scope,
                    sendResponse
                )
                val response: HttpResponse = client.get(url) {
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }
                val result = response.bodyAsText()
                // The cached client is closed once the body is read, before the result is stored
                // and delivered.
                client.close()
                cacheFetcher.storeAndSend(
                    cacheSDK,
                    OrderType.ADDRESSES,
                    enviroment,
                    result,
                    Dispatchers.IO,
                    scope,
                    sendResponse
                )
            } catch (e: Exception) {
                println(e.toString())
                client.close()
                failure(
                    getGenericError(e)
                )
            }
        }
    }
}
