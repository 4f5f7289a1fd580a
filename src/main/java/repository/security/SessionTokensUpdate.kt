/*
 * Decodes a session token reply, closes the HTTP client and passes either the access, refresh and
 * session tokens to success or the error list to failure, after first sending the raw JSON to
 * tracer.print.
 */
package repository.security

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.SessionTokens
import unnamed.SessionTokensResponse

fun SecurityRepository.handleSessionTokensUpdate(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (SessionTokens) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)

    val response = json.decodeFromString<SessionTokensResponse>(jsonResponse)

    // Only the error list decides the branch here; unlike the OTP handlers, the decoded tokens are
    // not checked before use.
    if (response.errors.isEmpty()) {
        api.close()
        val tokens = response.tokens
        // Hand a fresh copy of the tokens to the caller
        success(SessionTokens(tokens.accessToken, tokens.refreshToken, tokens.sessionToken))
    } else {
        // The client is closed before failure runs, matching the success branch.
        api.close()
        failure(response.errors)
    }
}
