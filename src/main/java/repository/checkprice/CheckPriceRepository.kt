/*
 * Runs three backend calls (price check by barcode, city list, and store coverage validation),
 * each following the same pattern. Work is launched on the inherited scope with Dispatchers.IO,
 * and each call builds its own HttpClient and sends bearer and AuthorizationAPP headers. It reads
 * the body as text, then switches to Dispatchers.Main to log it and decode the result wrapper.
 * Success gets the data only when the errors list is empty and data is non-null; otherwise failure
 * gets the server's errors. Exceptions close the client and report a single generic connection
 * error.
 */
package repository.checkprice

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
import unnamed.BaseRepository
import unnamed.ApiUrls as CatalogService
import unnamed.CheckPriceRequest
import unnamed.CheckPriceResponse
import unnamed.CheckPriceResult
import unnamed.CitiesResult
import unnamed.City
import unnamed.CoverageResult
import unnamed.CoverageStoreResult
import unnamed.Environment
import unnamed.ServiceError
import unnamed.ValidateCoverRequest

/**
 * Endpoint URLs come from the CatalogService builders, while scope and json come from
 * BaseRepository.
 */
class CheckPriceRepository : BaseRepository(), CatalogService {

    /**
     * Public and mutable, so callers can swap the logger; every response body passes through its
     * print together with the environment.
     */
    var tracer: TracerLogs = TracerLogs()

    /**
     * Posts a CheckPriceRequest made from codeBar and dependency; partnerId is only logged, never
     * sent.
     */
    fun checkPriceProduct(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        codeBar: String,
        dependency: String,
        partnerId: String,
        success: (CheckPriceResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // A fresh client per call, closed on each path before a callback runs or in the catch.
            val api = HttpClient()
            val service = postCheckPrice(enviroment)
            // Set just before a callback runs, so an exception thrown by success or failure itself
            // does not trigger a second, generic failure callback.
            var delivered = false
            try {
                val request = CheckPriceRequest(codeBar, dependency)
                val body = json.encodeToString(request)
                val response = api.post(service) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    setBody(body)
                }

                tracer.print(enviroment, partnerId)

                val jsonResponse = response.bodyAsText()

                // Decoding happens on Main too, so a malformed body throws into the catch with
                // delivered still false and yields the generic error.
                withContext(Dispatchers.Main) {
                    tracer.print(enviroment, jsonResponse)

                    val result: CheckPriceResult = json.decodeFromString(jsonResponse)
                    val data = result.data

                    // For example, an empty errors list with null data still goes to failure,
                    // which then receives an empty list.
                    if (result.errors.isEmpty() && data != null) {
                        api.close()
                        delivered = true
                        success(data)
                    } else {
                        api.close()
                        delivered = true
                        failure(result.errors)
                    }
                }

            } catch (e: Exception) {
                // Only a non-null exception message is logged.
                e.message?.let { tracer.print(enviroment, it) }
                api.close()
                if (!delivered) withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }


    /**
     * Fetches cities with a GET; here partnerId is passed to the URL builder instead of a header.
     */
    fun getCitiesCheck(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (List<City>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val api = HttpClient()
            val citiesCheckPrice = getCitiesCheckPrice(enviroment, partnerId)
            try {
                val response = api.get(citiesCheckPrice) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                }

                val jsonResponse = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    tracer.print(enviroment, jsonResponse)

                    val citiesResult: CitiesResult = json.decodeFromString(jsonResponse)

                    val cities = citiesResult.data

                    // Same rule as the price check: server errors or missing data both route to
                    // failure.
                    if (citiesResult.errors.isEmpty() && cities != null) {
                        api.close()
                        success(cities)
                    } else {
                        api.close()
                        failure(citiesResult.errors)
                    }
                }
            } catch (e: Exception) {
                api.close()
                // This path has no delivered guard, so any exception, including one raised inside
                // a callback, ends in the generic failure.
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Always a one-element list with code "1"; the exception message is embedded as-is in the
     * text.
     */
    private fun getGenericError(e: Exception) = MutableList(1) {
        ServiceError("1", "Ha ocurrido un error con la conexión: ${e.message}")
    }

    /**
     * Posts the given ValidateCoverRequest unchanged and sends partnerId as the siteId header.
     */
    fun validateCoverageStore(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        validateCover: ValidateCoverRequest,
        partnerId: String,
        success: (CoverageStoreResult) -> Unit,
        failure: (List<ServiceError>) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val api = HttpClient()
            val coverageUrl = getCoverageUrl(enviroment)
            var delivered = false
            try {
                val body = json.encodeToString(validateCover)
                val response = api.post(coverageUrl) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("siteId", partnerId)
                    setBody(body)
                }

                val jsonResponse = response.bodyAsText()

                withContext(Dispatchers.Main) {
                    tracer.print(enviroment, jsonResponse)

                    // The wrapper is CoverageResult, but success receives its CoverageStoreResult
                    // data.
                    val result: CoverageResult = json.decodeFromString(jsonResponse)
                    val data = result.data

                    if (result.errors.isEmpty() && data != null) {
                        api.close()
                        delivered = true
                        success(data)
                    } else {
                        api.close()
                        delivered = true
                        failure(result.errors)
                    }
                }

            } catch (e: Exception) {
                e.message?.let { tracer.print(enviroment, it) }
                api.close()
                // As in the price check, the generic error is reported only when no callback has
                // already been delivered.
                if (!delivered) withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }
}
