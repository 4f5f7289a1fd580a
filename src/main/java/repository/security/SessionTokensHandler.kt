/*
 * Decodes a session tokens reply, closes the client and reports the value or the errors.
 */
package repository.security

import kotlin.Unit
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.SessionTokens
import unnamed.SessionTokensResponse

internal fun SecurityRepository.sessionTokensHandler(
    jsonResponse: String,
    api: HttpClient,
    success: (SessionTokens?) -> Unit,
    failure: (errors: List<ServiceError>) -> Unit
) {

    val sessionTokenResponse = json.decodeFromString<SessionTokensResponse>(jsonResponse)
    val errors = sessionTokenResponse.errors
    val sessionTokens = sessionTokenResponse.value
    // The client is closed before either callback runs; an empty error list means success even if
    // the value is null.
    return if (errors.isEmpty()) {
        api.close()
        success.invoke(sessionTokens)
    } else {
        api.close()
        failure.invoke(errors)
    }
}
