package repository.profile

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import unnamed.BaseRepository
import unnamed.ChooseAddressRequest
import unnamed.Environment
import unnamed.PolicyResponse
import unnamed.ProfileContract
import unnamed.ServiceError

class ProfileRepository : BaseRepository(), ProfileContract {

    /**
     * Returns at once; the outcome arrives only through success or failure. Each call creates its
     * own client.
     */
    fun changeCommertialPolicy(
        enviroment: Environment,
        isInternational: Boolean,
        orderFormId: String,
        sessionToken: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (PolicyResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.Default) {
            val client = HttpClient()
            // Built before the try, so an exception from this call does not reach failure.
            val url = postChangeComertialPolicyUrl(enviroment, isInternational, orderFormId, sessionToken)
            println("url: $url")
            try {

                val request = HttpRequestBuilder().apply {
                    url(url)
                    accept(ContentType.Application.Json)
                    headers {
                        append("authorization", "Bearer $iAccessTokenBearer")
                        append("AuthorizationAPP", accessToken)
                        append("partnerId", partnerId)
                    }
                    // Sends an empty body with no content type; the request carries only the URL
                    // and headers.
                    setBody("")
                }

                // A default Ktor client does not throw on error statuses, so their bodies also
                // reach the result handler.
                val response = client.post(request).bodyAsText()

                // The response is handled on the main dispatcher
                withContext(Dispatchers.Main) {
                    // The client passes to the result handler with the response; only the catch
                    // branch closes it here.
                    changeCommertialPolicyResult(enviroment, response, client, success, failure)
                }

            } catch (e: Exception) {
                // A null message skips tracing, but failure is still reported.
                e.message?.let { getTracer().print(enviroment, it) }

                client.close()

                // This callback runs on the background dispatcher, unlike the success path.
                failure(getGenericError(e))
            }
        }
    }

    fun chooseAddress(
        enviroment: Environment,
        chooseAddressRequest: ChooseAddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (Boolean) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.Default) {
            val client = HttpClient()
            val url = postChooseAddressUrl(enviroment)
            try {

                // Serialized inside the try so an encoding error goes to failure.
                val postBody = json.encodeToString(chooseAddressRequest)

                val request = HttpRequestBuilder().apply {
                    url(url)
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    headers {
                        append("authorization", "Bearer $iAccessTokenBearer")
                        append("AuthorizationAPP", accessToken)
                        append("partnerId", partnerId)
                    }
                    setBody(postBody)
                }

                val response = client.post(request).bodyAsText()

                // The response is handled on the main dispatcher
                withContext(Dispatchers.Main) {
                    chooseAddressResult(enviroment, response, client, success, failure)
                }

            } catch (e: Exception) {
                e.message?.let { getTracer().print(enviroment, it) }

                client.close()

                failure(getGenericError(e))
            }
        }
    }

}
