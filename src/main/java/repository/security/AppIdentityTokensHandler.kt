/*
 * Decodes an identity tokens reply, closes the client and hands the value or the errors to one
 * callback.
 */
package repository.security

import kotlin.Unit
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.AppIdentityTokens
import unnamed.AppIdentityTokensResponse

internal suspend fun SecurityRepository.appIdentityTokensHandler(
    jsonResponse: String,
    api: HttpClient,
    success: (appIdentityTokens: AppIdentityTokens) -> Unit,
    failure: (errors: List<ServiceError>) -> Unit
) {

    val response = json.decodeFromString<AppIdentityTokensResponse>(jsonResponse)
    val errors = response.errors
    val value = response.value

    // A reply without errors but with a null value still goes to failure, with an empty list.
    if (errors.isEmpty() && value != null) {
        api.close()
        success.invoke(value)
    } else {
        api.close()
        failure(errors)
    }
}
