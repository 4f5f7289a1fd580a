/*
 * Decodes a refresh tokens reply, closes the client and calls exactly one of the two callbacks.
 */
package repository.security

import kotlin.Unit
import io.ktor.client.HttpClient
import unnamed.RefreshAppTokens
import unnamed.RefreshAppTokensResponse
import unnamed.ServiceError

internal fun SecurityRepository.refreshAppTokensHandler(
    jsonResponse: String,
    api: HttpClient,
    success: (refreshAppTokens: RefreshAppTokens?) -> Unit,
    failure: (errors: List<ServiceError>) -> Unit
) {

    val response = json.decodeFromString<RefreshAppTokensResponse>(jsonResponse)
    val errors = response.errors
    val value = response.value

    // Only an empty error list is checked, so success can be called with a null value.
    return if (errors.isEmpty()) {
        api.close()
        success.invoke(value)
    } else {
        api.close()
        failure.invoke(errors)
    }
}
