/*
 * Decodes a session validation reply, closes the HTTP client and passes the result or errors to
 * the matching callback; unlike the other handlers it takes no environment and skips tracer.print.
 */
package repository.security

import kotlinx.serialization.decodeFromString
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.SessionResponse
import unnamed.SessionResult

fun SecurityRepository.handleSessionValidation(
    jsonResponse: String,
    api: HttpClient,
    success: (SessionResult) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    val response = json.decodeFromString<SessionResponse>(jsonResponse)

    // An empty error list alone counts as success.
    if (response.errors.isEmpty()) {
        api.close()
        success(response.result)
    } else {
        api.close()
        failure(response.errors)
    }
}
