/*
 * Sends one JSON POST built from a SoatRequest on an IO coroutine and reports the outcome through
 * callbacks on the Main dispatcher. getSOAT encodes the request, adds the bearer, app token and
 * partnerId headers, then decodes the body as a SoatResponse. A response with no errors and
 * non-null data goes to success, and any other response sends its errors to failure. An exception
 * becomes one generic ServiceError unless a callback has already run.
 */
package repository.soat

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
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
import unnamed.BaseRepository
import unnamed.ApiUrls as CatalogService
import unnamed.Environment
import unnamed.ServiceError
import unnamed.SoatRequest
import unnamed.SoatResponse

class SoatRespository : BaseRepository(), CatalogService {
    var tracer = TracerLogs()

    /**
     * Wraps the exception message in a one-element list with code "1", so connection and parsing
     * problems reach failure as a non-empty list.
     */
    private fun getGenericError(ex: Exception): List<ServiceError> =
        List(1) {
            ServiceError(
                code = "1",
                message = "Ha ocurrido un error con la conexión: ${ex.message}"
            )
        }

    fun getSOAT(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        request: SoatRequest,
        partnerId: String,
        success: (String) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // The client is used for this single call and closed once the response has been handled.
            val api = HttpClient()
            val soatUrl = getSoatUrl(enviroment)
            // Set just before a callback runs, so an exception thrown from inside success or
            // failure does not trigger a second, generic failure call.
            var delivered = false
            try {
                val jsonRequest = json.encodeToString(request)
                val response = api.post(soatUrl) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(jsonRequest)
                }
                val jsonResponse = response.bodyAsText()
                // A malformed body throws here and is handled by the catch below, which calls
                // failure on Main.
                withContext(Dispatchers.Main) {
                    val soatResponse = json.decodeFromString<SoatResponse>(jsonResponse)
                    // Both checks are needed: data that arrives alongside errors is sent to
                    // failure. Null data with no errors also goes to failure, which then receives
                    // an empty list.
                    if (soatResponse.errors.isEmpty() && soatResponse.data != null) {
                        api.close()
                        delivered = true
                        success(soatResponse.data)
                    } else {
                        api.close()
                        delivered = true
                        failure(soatResponse.errors)
                    }
                }
            } catch (ex: Exception) {
                api.close()
                if (!delivered) {
                    withContext(Dispatchers.Main) {
                        failure(getGenericError(ex))
                    }
                }
            }
        }
    }

}
