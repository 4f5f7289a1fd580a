/*
 * Wraps four appointment endpoints (book, cancel, day schedule, lookup by user and date) as
 * callback-style calls. Each public method launches a coroutine on the inherited scope, builds a
 * fresh HTTP client, sends the request with the same three auth headers and reads the body as
 * text. It then moves to the Main dispatcher to log the raw response through the tracer, decode it
 * with the inherited json instance, and call exactly one of success or failure. Every path closes
 * the client, and any exception ends in a single generic error.
 */
package repository.turnnew

import repository.tracer.TracerLogs
import unnamed.ApiClient
import unnamed.ApiUrls
import unnamed.Appointment
import unnamed.AppointmentResponse
import unnamed.BaseRepository
import unnamed.BookAppointmentRequest
import unnamed.BookAppointmentResponseDto
import unnamed.BookAppointmentResult
import unnamed.CancelAppointmentRequest
import unnamed.CancelAppointmentResponse
import io.ktor.http.ContentType
import unnamed.DaySchedule
import kotlinx.coroutines.Dispatchers
import unnamed.Environment
import unnamed.GetDayScheduleRequest
import unnamed.GetDayScheduleResponseDto
import unnamed.ServiceError
import io.ktor.client.request.accept
import io.ktor.client.statement.bodyAsText
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import io.ktor.client.request.get
import io.ktor.client.request.header
import kotlinx.coroutines.launch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import kotlinx.coroutines.withContext

class TurnNewRepository : BaseRepository(), ApiUrls {


    /**
     * Public var, so callers can replace the logger; every response body passes through it before
     * decoding.
     */
    var tracer = TracerLogs()


    /**
     * Wraps any exception as a one-element list with code "1" and a Spanish message that embeds
     * e.message; a null message is rendered as the text "null".
     */
    private fun getGenericError(e: Exception): List<ServiceError> {
        return mutableListOf<ServiceError>().also {
            it.add(
                (ServiceError(
                    "1",
                    "Ha ocurrido un error con la conexión: ${e.message}"
                ))
            )
        }
    }

    fun bookAppointment(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        bookAppointmentRequest: BookAppointmentRequest,
        partnerId: String,
        success: (BookAppointmentResult) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        // Returns at once; the result arrives only through the callbacks, after the network call
        // on IO and the hop to Main.
        scope.launch(Dispatchers.IO) {
            // A new client per call, closed in each branch below so none outlives its request.
            val api = ApiClient.create().client
            val url = postBookAppointment(enviroment)
            try {
                // Encoding sits inside try, so a serialization failure reaches failure as a
                // generic error instead of escaping the coroutine.
                val body = json.encodeToString(bookAppointmentRequest)
                val result = api.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    // The "Bearer " prefix is added here, so callers pass the raw token;
                    // accessToken and partnerId are sent unchanged.
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                }
                // The body is read whatever the HTTP status, so an error status still goes through
                // decoding; a body that is not valid JSON for the DTO throws into the catch.
                val jsonResponse = result.bodyAsText()
                // The tracer, the decoding and both callbacks run on Main, so callbacks may touch
                // UI state.
                withContext(Dispatchers.Main) {
                    tracer.print(enviroment, jsonResponse)
                    // Success needs both no errors and non-null data; a response with an empty
                    // error list and null data calls failure with an empty list.
                    json.decodeFromString<BookAppointmentResponseDto>(jsonResponse).let { dto ->
                        if (dto.errors.isEmpty() && dto.data != null) {
                            api.close()
                            success(dto.data)
                        } else {
                            api.close()
                            failure(dto.errors)
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the request, from decoding inside withContext, or thrown by a
                // callback all land here, so this failure call is switched to Main as well.
                api.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }


    /**
     * Same flow as booking, but success only reports whether the server status equals 200.
     */
    fun cancelAppointment(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        cancelAppointmentRequest: CancelAppointmentRequest,
        partnerId: String,
        success: (Boolean) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val api = ApiClient.create().client
            val url = postCancelAppointment(enviroment)
            try {
                val body = json.encodeToString(cancelAppointmentRequest)
                val result = api.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                }
                val jsonResponse = result.bodyAsText()
                withContext(Dispatchers.Main) {
                    tracer.print(enviroment, jsonResponse)
                    json.decodeFromString<CancelAppointmentResponse>(jsonResponse).let { dto ->
                        if (dto.errors.isEmpty()) {
                            api.close()
                            // With no errors but statusCode 204, success(false) is called, not
                            // failure, so callers must check the flag.
                            success(dto.statusCode == 200)
                        } else {
                            api.close()
                            failure(dto.errors)
                        }
                    }
                }
            } catch (e: Exception) {
                api.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

    /**
     * Fetches a day's schedule with the same request, header and callback pattern as booking.
     */
    fun getDaySchedule(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        getDayScheduleRequest: GetDayScheduleRequest,
        partnerId: String,
        success: (List<DaySchedule>) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val api = ApiClient.create().client
            val url = postGetDaySchedule(enviroment)
            try {
                val body = json.encodeToString(getDayScheduleRequest)
                val result = api.post(url) {
                    accept(ContentType.Application.Json)
                    contentType(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                    setBody(body)
                }
                val jsonResponse = result.bodyAsText()
                withContext(Dispatchers.Main) {
                    tracer.print(enviroment, jsonResponse)
                    // As in booking, failure is chosen whenever errors is non-empty or data is
                    // null.
                    json.decodeFromString<GetDayScheduleResponseDto>(jsonResponse).let { dto ->
                        if (dto.errors.isEmpty() && dto.data != null) {
                            api.close()
                            success(dto.data)
                        } else {
                            api.close()
                            failure(dto.errors)
                        }
                    }
                }
            } catch (e: Exception) {
                api.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }



    /**
     * GET lookup; date and document fields go into the URL, not a body.
     */
    fun getAppointmentByUserAndDate(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        date: String,
        documentType: String,
        documentNumber: String,
        partnerId: String,
        success: (Appointment) -> Unit,
        failure: (List<ServiceError>) -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val api = ApiClient.create().client
            // This four-argument call resolves to the URL builder of the same name, not to this
            // method, since the argument lists differ.
            val url = getAppointmentByUserAndDate(enviroment, date, documentType, documentNumber)
            try {
                // No body is sent, so only Accept is set and no Content-Type.
                val result = api.get(url) {
                    accept(ContentType.Application.Json)
                    header("authorization", "Bearer $iAccessTokenBearer")
                    header("AuthorizationAPP", accessToken)
                    header("partnerId", partnerId)
                }
                val jsonResponse = result.bodyAsText()
                withContext(Dispatchers.Main) {
                    tracer.print(enviroment, jsonResponse)
                    json.decodeFromString<AppointmentResponse>(jsonResponse).let { dto ->
                        if (dto.errors.isEmpty()) {
                            api.close()
                            // Unlike booking and schedule, this branch checks only errors before
                            // passing data on.
                            success(dto.data)
                        } else {
                            api.close()
                            failure(dto.errors)
                        }
                    }
                }
            } catch (e: Exception) {
                api.close()
                withContext(Dispatchers.Main) { failure(getGenericError(e)) }
            }
        }
    }

}
