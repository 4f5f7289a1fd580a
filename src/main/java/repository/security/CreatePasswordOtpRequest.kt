/*
 * Serializes the session and email into an OtpRequest, posts it as JSON with a partnerId header to
 * the password-creation OTP URL, and decodes the reply as an ApiResponse. An empty error list
 * leads to success with an OtpResult that pairs the returned value with the request's session.
 * Otherwise the server's errors go to failure. Any exception along the way becomes a generic error
 * list instead.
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

internal suspend fun SecurityRepository.createPasswordOtpRequest(
    environment: Environment,
    session: Session,
    email: String,
    failure: (List<ServiceError>) -> Unit,
    partnerId: String,
    success: (OtpResult) -> Unit
) {
    // A new client is made for each call, so the success, error and exception branches each close
    // it themselves.
    val client = HttpClient()
    val url = postCreatePasswordOtpUrl(environment)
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
            // Decoding runs inside the main-dispatcher block, so a malformed body throws here and
            // still reaches the outer catch.
            with(json.decodeFromString<ApiResponse>(jsonResponse)) {
                if (errors.isEmpty()) {
                    client.close()
                    success(
                        OtpResult(
                            value = value,
                            session = session.value
                        )
                    )
                } else {
                    client.close()
                    failure(errors)
                }
            }
        }
    } catch (e: Exception) {
        client.close()
        // getGenericError turns the exception into a ServiceError list, so callers handle
        // transport and parse failures the same way as server-reported errors.
        failure(getGenericError(e))
    }
}
