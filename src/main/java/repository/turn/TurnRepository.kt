/*
 * Wraps a set of HTTP JSON endpoints for sites, devices, tickets and line availability in
 * callback-style methods that return immediately. Each method launches a coroutine on the IO
 * dispatcher in the inherited scope, takes a client from HttpClientProvider, sends the request and
 * reads the body as text. It then switches to the Main dispatcher to close the client and decode
 * the JSON into the success callback's parameter type. Any exception on that path closes the
 * client and reports one generic ServiceError through failure on Main. getDeviceAndRegister chains
 * into registerDevice, so its success runs only after both requests succeed.
 */
package repository.turn

import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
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
import unnamed.ApiUrls
import unnamed.BaseRepository
import unnamed.DependencyCity
import unnamed.DeviceBody
import unnamed.DeviceRequest
import unnamed.DeviceResponse
import unnamed.Environment
import unnamed.HttpClientProvider
import unnamed.LineAvailability
import unnamed.LineRequest
import unnamed.RegisterResult
import unnamed.ServiceError
import unnamed.Site
import unnamed.TicketIdRequest
import unnamed.TicketRequest
import unnamed.TicketResponse
import unnamed.TicketStatus

class TurnRepository : BaseRepository(), ApiUrls {

    var tracer: TracerLogs = TracerLogs()

    /**
     * Fetches DependencyCity entries with a GET that carries the partner id in the siteId header.
     * Unlike the other methods, it tracks whether success was reached, so an exception thrown by
     * the caller's callback is not turned into a failure report.
     */
    fun getDependencyAndCities(
        enviroment: Environment,
        iAccessTokenBearer: String, accessToken: String, partnerId: String,
        success: (List<DependencyCity>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            val url = postSitesUrl(enviroment)
            // Set only after decoding succeeds and just before success runs. The catch uses it to
            // tell a network or parse error (false: report failure) from an exception thrown
            // inside success (true: rethrow it out of the coroutine).
            var delivered = false
            try {
                val response = client
                    .get(url) {
                        accept(ContentType.Application.Json)
                        // authorization carries the bearer token with a Bearer prefix, while
                        // AuthorizationAPP sends accessToken unprefixed; every method in this
                        // class sends both headers.
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("siteId", partnerId)
                    }
                    .bodyAsText()
                // Decoding happens on Main after the client is closed. A malformed body therefore
                // surfaces here as an exception while delivered is still false, and it reaches
                // failure.
                withContext(Dispatchers.Main) {
                    client.close()
                    val result: List<DependencyCity> = json.decodeFromString(response)
                    delivered = true
                    success(result)
                }
            } catch (e: Exception) {
                // Rethrowing keeps a callback exception from producing a failure call after
                // success has already started.
                if (delivered) throw e
                // On a decode failure this runs after the close inside withContext, so the client
                // is closed twice on that path.
                client.close()

                withContext(Dispatchers.Main) {
                    failure(getGenericError(e))
                }
            }
        }
    }

    /**
     * Sends the same request as getDependencyAndCities (same URL and headers) but decodes it as a
     * list of Site. The decode target type is inferred from the success callback's parameter.
     */
    fun getSites(
        enviroment: Environment,
        iAccessTokenBearer: String, accessToken: String, partnerId: String,
        success: (List<Site>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            val url = postSitesUrl(enviroment)
            try {
                val response = client
                    .get(url) {
                        accept(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        header("siteId", partnerId)
                    }
                    .bodyAsText()
                // A parse error, or any exception thrown by success, falls into the catch below,
                // so failure can run after success has been entered.
                withContext(Dispatchers.Main) {
                    client.close()
                    success(json.decodeFromString(response))
                }
            } catch (e: Exception) {
                client.close()

                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Works in two steps. It posts the device's companyId and deviceId, then on success calls
     * registerDevice with the full DeviceRequest. The caller's success receives the raw text of
     * the first response once registration also succeeds, and the RegisterResult is not passed on.
     */
    fun getDeviceAndRegister(
        enviroment: Environment,
        iAccessTokenBearer: String, accessToken: String, deviceRequest: DeviceRequest,
        success: (String) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            val url = postDeviceUrl(enviroment)
            try {
                // Only companyId and deviceId go into this first body; the full DeviceRequest is
                // serialized only by registerDevice.
                val deviceBody = DeviceBody(
                    companyId = deviceRequest.companyId,
                    deviceId = deviceRequest.deviceId
                )
                val any = json.encodeToString(deviceBody)
                val response = client
                    .post(url) {
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        setBody(any)
                    }
                    .bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    // Runs on Main, but registerDevice launches its own IO coroutine, so this
                    // block returns right away. The same failure callback can be reached from
                    // either request.
                    registerDevice(
                        enviroment,
                        deviceRequest,
                        iAccessTokenBearer,
                        accessToken,
                        { success(response) },
                        failure
                    )
                }
            } catch (e: Exception) {
                client.close()

                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Posts the whole DeviceRequest serialized as JSON and decodes the reply into RegisterResult.
     * It is internal so getDeviceAndRegister can chain into it.
     */
    internal fun registerDevice(
        enviroment: Environment,
        registerDevice: DeviceRequest,
        iAccessTokenBearer: String, accessToken: String,
        success: (RegisterResult) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            val url = postRegisterDeviceUrl(enviroment)
            try {
                val any = json.encodeToString(registerDevice)
                val response = client
                    .post(url) {
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        setBody(any)
                    }
                    .bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    success(json.decodeFromString(response))
                }
            } catch (e: Exception) {
                client.close()

                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Serializes the TicketRequest as it is and decodes the reply into TicketResponse.
     */
    fun createTicket(
        enviroment: Environment,
        request: TicketRequest,
        iAccessTokenBearer: String, accessToken: String,
        success: (TicketResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            val url = postTicketUrl(enviroment)
            try {
                val any = json.encodeToString(request)
                val response = client
                    .post(url) {
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        setBody(any)
                    }
                    .bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    success(json.decodeFromString(response))
                }
            } catch (e: Exception) {
                client.close()

                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Builds the body from partnerId and ticketId rather than taking a request object; the reply
     * must decode to a bare JSON boolean.
     */
    fun cancelTicket(
        enviroment: Environment,
        iAccessTokenBearer: String, accessToken: String, ticketId: String, partnerId: String,
        success: (Boolean) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            val url = postCancelTicketUrl(enviroment)
            try {
                // statusTicket builds the same TicketIdRequest, so both ticket endpoints share one
                // request shape.
                val ticketIdRequest = TicketIdRequest(partnerId = partnerId, ticketId = ticketId)
                val any = json.encodeToString(ticketIdRequest)
                val response = client
                    .post(url) {
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        setBody(any)
                    }
                    .bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    success(json.decodeFromString(response))
                }
            } catch (e: Exception) {
                client.close()

                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Posts a LineRequest and decodes the reply as a JSON array of LineAvailability items.
     */
    fun getLineAvailableForSite(
        enviroment: Environment,
        request: LineRequest,
        iAccessTokenBearer: String, accessToken: String,
        success: (List<LineAvailability>) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            val url = postStatusLinesUrl(enviroment)
            try {
                val any = json.encodeToString(request)
                val response = client
                    .post(url) {
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        setBody(any)
                    }
                    .bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    success(json.decodeFromString(response))
                }
            } catch (e: Exception) {
                client.close()

                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Queries a ticket's state with the same partnerId/ticketId body as cancelTicket and decodes
     * the reply into TicketStatus.
     */
    fun statusTicket(
        enviroment: Environment,
        iAccessTokenBearer: String, accessToken: String, ticketId: String, partnerId: String,
        success: (TicketStatus) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            val url = postStatusTicketUrl(enviroment)
            try {
                val ticketIdRequest = TicketIdRequest(partnerId = partnerId, ticketId = ticketId)
                val any = json.encodeToString(ticketIdRequest)
                val response = client
                    .post(url) {
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        setBody(any)
                    }
                    .bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    success(json.decodeFromString(response))
                }
            } catch (e: Exception) {
                client.close()

                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * The only PUT request here. It sends the full DeviceRequest and decodes the reply into
     * DeviceResponse.
     */
    fun updateDevice(
        enviroment: Environment,
        registerDevice: DeviceRequest,
        iAccessTokenBearer: String, accessToken: String,
        success: (DeviceResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val client = HttpClientProvider.client
            val url = postUpdateDeviceUrl(enviroment)
            try {
                val any = json.encodeToString(registerDevice)
                val response = client
                    .put(url) {
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        header("authorization", "Bearer $iAccessTokenBearer")
                        header("AuthorizationAPP", accessToken)
                        // The siteId header is taken from the request's companyId rather than from
                        // a separate partner id parameter.
                        header("siteId", registerDevice.companyId)
                        setBody(any)
                    }
                    .bodyAsText()
                withContext(Dispatchers.Main) {
                    client.close()
                    success(json.decodeFromString(response))
                }
            } catch (e: Exception) {
                client.close()

                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Wraps any exception in a one-element list holding code "1" and a message ending with the
     * exception's message. That message prints as "null" when the exception has none.
     */
    private fun getGenericError(e: Exception): List<ServiceError> = ArrayList<ServiceError>(1)
        .apply {
            // The range 0 until 1 runs exactly once, which matches the initial capacity of 1.
            for (i in 0 until 1) {
                val error = ServiceError("1", "Ha ocurrido un error con la conexión: ${e.message}")
                add(error)
            }
        }
}
