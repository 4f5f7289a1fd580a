/*
 * Posts an OtpRequest for the session and email to the generate-OTP URL with a partnerId header
 * and interprets the JSON reply as an ApiResponse. The raw body is traced, then decoded on the
 * main dispatcher, where the result callbacks also run. Transport, encoding and decoding
 * exceptions become a generic error list passed to failure. The client is created per call and
 * closed on every branch.
 */
package repository.security

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.ApiResponse
import unnamed.Environment
import unnamed.OtpRequest
import unnamed.OtpResult
import unnamed.ServiceError
import unnamed.Session

internal suspend fun SecurityRepository.generateOtpRequest(
    environment: Environment,
    session: Session,
    email: String,
    failure: (List<ServiceError>) -> Unit,
    partnerId: String,
    success: (OtpResult) -> Unit
) {
    val client = HttpClient()
    val url = postGenerateOtpUrl(environment)
    try {
        val json = this.json
        val encoded =
            json.encodeToString(
                OtpRequest(
                    session = session.value
                    , email = email
                )
            )

        val jsonResponse = client
            .post(url) {
                contentType(ContentType.Application.Json)
                accept(ContentType.Application.Json)
                header("partnerId", partnerId)
                setBody(encoded)
            }
            .bodyAsText()

        // Callbacks are delivered on the main dispatcher
        withContext(Dispatchers.Main) {
            // The body is traced before decoding, so even a response that fails to parse is
            // recorded.
            tracer.print(environment, jsonResponse)
            with(json.decodeFromString<ApiResponse>(jsonResponse)) {
                if (errors.isEmpty()) {
                    // Success needs both an empty error list and a value of exactly "true". For
                    // example, value "false" with errors [] goes to failure with an empty list.
                    if (value == "true") {
                        client.close()
                        success(
                            OtpResult(
                                value = value,
                                session = session.value
                            )
                        )
                    } else {
                        // Here errors is known to be empty, so failure receives no error detail.
                        client.close()
                        failure(errors)
                    }
                } else {
                    client.close()
                    // The server reported errors, which are passed on as returned.
                    failure(errors)
                }
            }
        }
    } catch (e: Exception) {
        client.close()
        // The client is closed here as well, because an exception skips the branches above that
        // close it.
        failure(getGenericError(e))
    }
}
