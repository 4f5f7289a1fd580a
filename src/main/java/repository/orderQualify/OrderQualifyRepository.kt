/*
 * Builds versioned endpoint URLs for each environment and calls two order-qualification endpoints
 * over HTTP. Each call launches on the inherited scope on the IO dispatcher and creates its own
 * HttpClient. It sends the bearer, app-token and partner headers, then switches to the main
 * dispatcher to log the raw body, decode it as ApiResult and invoke the success or failure
 * callback. Any exception during the request or decoding becomes a synthetic ApiResult carrying
 * one generic error. Neither method returns a result; outcomes arrive only through the callbacks.
 */
package repository.orderQualify

import io.ktor.client.HttpClient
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
import repository.tracer.TracerLogs
import unnamed.ApiResult
import unnamed.BaseRepository
import unnamed.Environment
import unnamed.OrderQualifyContract
import unnamed.OrderQualifyRequest
import unnamed.ServiceError

class OrderQualifyRepository : OrderQualifyContract, BaseRepository() {

    /**
     * Receives the raw response text, or the exception message, before any decoding, so
     * unparseable bodies still reach the log.
     */
    var tracer = TracerLogs()
    /**
     * Both URL builders below go through this, so the version segment is chosen in one place; for
     * example, base URL B gives B/app/v1/ followed by that environment's segment.
     */
    override fun getApiOrderQualify(environmentConfig: Environment): String {
        // Each environment maps to the version segment of its API path; the other environments
        // take production's.
        val apiVersion = when (environmentConfig) {
            Environment.DEVELOP_ASSUMED -> "HJNFWYTXBRAM"
            Environment.STAGING_ASSUMED -> "WYJVRWDJWCKW"
            Environment.SIT_ASSUMED -> ""
            Environment.PROD_ASSUMED -> "WYJVRWDJWCKW"
            else -> "WYJVRWDJWCKW"
        }
        return "${environmentConfig.baseUrl}/app/v1/$apiVersion"
    }

    override fun getOrderQualificationUrl(environmentConfig: Environment): String {
        // With base URL B this gives B/app/v1/<segment>/qualifyorder.
        return getApiOrderQualify(environmentConfig) + "/qualifyorder"
    }

    override fun getCheckOrderQualificationUrl(
        environmentConfig: Environment, orderId: String
    ): String {
        // The order id is placed into the query string exactly as given.
        return getApiOrderQualify(environmentConfig) + "/checkOrderQualification?orderId=${orderId}"
    }

    /**
     * Wraps the exception in a one-element list with code "1"; a null exception message is
     * interpolated as the text "null".
     */
    private fun getGenericError(exception: Exception): List<ServiceError> {
        return List(1) {
            ServiceError(
                code = "1", message = "Ha ocurrido un error con la conexión: ${exception.message}"
            )
        }
    }

    fun orderQualify(
        environment: Environment,
        orderQualifyRequest: OrderQualifyRequest,
        iAccessTokenBearer: String,
        accessToken  : String,
        partnerId: String,
        success: () -> Unit,
        failure: (ApiResult) -> Unit,
    ) {
        // The work runs asynchronously, so this method returns before the request is sent.
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val dataUrl = getOrderQualificationUrl(environmentConfig = environment)

            try {
                val payload = json.encodeToString(orderQualifyRequest)
                val response = client.post(dataUrl) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(payload)
                }.bodyAsText()
                // Logging, decoding and the callbacks run on the main dispatcher. A decoding
                // failure here is still caught below, because this block sits inside the try.
                withContext(Dispatchers.Main) {
                    tracer.print(environment, response)
                    val responseFactory = json.decodeFromString<ApiResult>(response)

                    // This endpoint counts as successful only with an empty error list and no
                    // data; any data or any error sends the whole decoded result to failure.
                    if (responseFactory.errors.isEmpty() && responseFactory.data == null) {
                        // Each branch closes the client before its callback, since every call owns
                        // a fresh client.
                        client.close()
                        success()
                    } else {
                        client.close()
                        failure(responseFactory)
                    }
                }
            } catch (exception: Exception) {
                // Exceptions without a message are not logged.
                exception.message?.let { tracer.print(environment, it) }
                // Closed on the IO side before switching, because the exception may have come
                // before either close in the try block.
                client.close()
                withContext(Dispatchers.Main) {
                    // The status code here is set locally, not taken from the server.
                    failure(
                        ApiResult(
                            code = 500, errors = getGenericError(exception)
                        )
                    )
                }
            }
        }
    }

    fun checkOrderQualify(
        environment: Environment,
        orderId: String,
        iAccessTokenBearer: String,
        accessToken  : String,
        partnerId: String,
        success: (Boolean) -> Unit,
        failure: (ApiResult) -> Unit
    ) {
        // Uses the same threading and client lifetime as orderQualify.
        scope.launch(Dispatchers.IO) {
            val client = HttpClient()
            val dataUrl = getCheckOrderQualificationUrl(environmentConfig = environment, orderId)

            try {
                val response = client.get(dataUrl) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }.bodyAsText()
                withContext(Dispatchers.Main) {
                    tracer.print(environment, response)
                    val responseFactory = json.decodeFromString<ApiResult>(response)
                    // Non-null data is passed on as the qualification flag.
                    val qualified = responseFactory.data

                    // Unlike orderQualify, success here requires data to be present, so a response
                    // with no errors and null data still goes to failure.
                    if (responseFactory.errors.isEmpty() && qualified != null) {
                        client.close()
                        success(qualified)
                    } else {
                        client.close()
                        failure(responseFactory)
                    }
                }
            } catch (exception: Exception) {
                exception.message?.let { tracer.print(environment, it) }
                client.close()
                withContext(Dispatchers.Main) {
                    // This path reports 502 where orderQualify reports 500.
                    failure(
                        ApiResult(
                            code = 502, errors = getGenericError(exception)
                        )
                    )
                }
            }
        }
    }
}
