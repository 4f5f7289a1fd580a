/*
 * Decodes an app tokens reply, closes the client, then calls success or failure once.
 */
package repository.security

import kotlin.Unit
import unnamed.AppTokens
import unnamed.AppTokensResponse
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal fun SecurityRepository.appTokensHandler(
    jsonResponse: String,
    api: HttpClient,
    success: (appTokens: AppTokens?) -> Unit,
    failure: (errors: List<ServiceError>) -> Unit
) {

    val appTokenResponse = json.decodeFromString<AppTokensResponse>(jsonResponse)
    val errors = appTokenResponse.errors
    val appTokens = appTokenResponse.value

    // Only the error list decides the branch, so success may receive a null value.
    return if (errors.isEmpty()) {
        api.close()
        success.invoke(appTokens)
    } else {
        api.close()
        failure.invoke(errors)
    }
}
