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
import kotlinx.serialization.encodeToString
import unnamed.BalanceProfileRequest
import unnamed.BalanceRequest
import unnamed.BalanceResponse
import unnamed.BaseRepository
import unnamed.City
import unnamed.Environment
import unnamed.HttpClientProvider
import unnamed.ProfileContract
import unnamed.ServiceError

class ProfileRepository : BaseRepository(), ProfileContract {

    fun getBalanceProfilePuntosColombia(
        environment: Environment,
        request: BalanceProfileRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: ((successResponse: BalanceResponse) -> Unit),
        failure: ((error: List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            postGetBalanceProfilePuntosColombia(environment).let { url ->
                try {
                    // Serializing inside the try means an encoding error reaches failure instead
                    // of escaping the coroutine.
                    val body = json.encodeToString(request)

                    val response = client.post(url) {
                        contentType(ContentType.Application.Json)
                        accept(ContentType.Application.Json)
                        // Two credentials travel together: the bearer token in "authorization" and
                        // the raw access token in "AuthorizationAPP", plus the partner id.
                        val value = "Bearer $iAccessTokenBearer"
                        header("authorization", value)
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        setBody(body)
                    }
                    val data = response.bodyAsText()
                    // The response is handed over on the main thread
                    withContext(Dispatchers.Main) {
                        handleBalanceProfileResponse(
                            environment,
                            data,
                            client,
                            success,
                            failure
                        )
                    }
                } catch (e: Exception) {
                    // The exception is traced only when it has a message.
                    e.message?.apply {
                        tracer.print(
                            environment,
                            this
                        )
                    }
                    // On the error path the client is closed here. On the success path it is
                    // passed to the handler instead.
                    client.close()
                    // This failure call runs on the IO dispatcher, not the main thread. Anything
                    // thrown inside the main-thread block, including from the handler or success,
                    // is also caught here and reported through failure.
                    failure(getGenericError(e))
                }
            }
        }
    }

    /**
     * This mirrors the profile balance call, with a different request type, endpoint and response
     * handler.
     */
    fun getBalancePuntosColombia(
        environment: Environment,
        request: BalanceRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: ((successResponse: BalanceResponse) -> Unit),
        failure: ((error: List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            postGetBalancePuntosColombia(environment).let { url ->
                try {
                    val body = json.encodeToString(request)

                    val response = client.post(url) {
                        contentType(ContentType.Application.Json)
                        accept(ContentType.Application.Json)
                        val value = "Bearer $iAccessTokenBearer"
                        header("authorization", value)
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                        setBody(body)
                    }
                    val data = response.bodyAsText()
                    // The response is handed over on the main thread
                    withContext(Dispatchers.Main) {
                        handleBalanceResponse(
                            environment,
                            data,
                            client,
                            success,
                            failure
                        )
                    }
                } catch (e: Exception) {
                    e.message?.apply {
                        tracer.print(
                            environment,
                            this
                        )
                    }
                    client.close()
                    failure(getGenericError(e))
                }
            }
        }
    }

    fun getCities(
        enviroment: Environment,
        deliveryMode: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: ((successResponse: List<City>) -> Unit),
        failure: ((error: List<ServiceError>) -> Unit)
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            getCitiesUrl(enviroment, deliveryMode).let { url ->
                try {
                    // The GET sends no body and no Accept header, unlike the balance posts.
                    val response = client.get(url) {
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("partnerId", partnerId)
                    }
                    val data = response.bodyAsText()
                    // The response is handed over on the main thread
                    withContext(Dispatchers.Main) {
                        handleCitiesResponse(
                            enviroment,
                            data,
                            client,
                            success,
                            failure
                        )
                    }
                } catch (e: Exception) {
                    // Unlike the balance calls, errors here are not traced, and failure is also
                    // invoked on the IO dispatcher.
                    client.close()
                    failure(getGenericError(e))
                }
            }
        }
    }

    /**
     * deliveryMode is appended as the last path segment without escaping. For example, "home"
     * gives "<profile api>/availablelocations/home".
     */
    override fun getCitiesUrl(
        enviromentConfig: Environment,
        deliveryMode: String
    ): String =
        "${getApiProfile(enviromentConfig)}/availablelocations/$deliveryMode"
}
