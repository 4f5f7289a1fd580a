/*
 * Decodes a log-out reply, closes the client and reports the outcome through exactly one callback.
 */
package repository.security

import kotlin.Unit
import io.ktor.client.HttpClient
import unnamed.LogOut
import unnamed.LogOutResponse
import unnamed.ServiceError

internal fun SecurityRepository.logOutHandler(
    jsonResponse: String,
    api: HttpClient,
    success: (logOut: LogOut?) -> Unit,
    failure: (errors: List<ServiceError>) -> Unit
) {

    val logOutResponse = json.decodeFromString<LogOutResponse>(jsonResponse)
    val errors = logOutResponse.errors
    val logOut = logOutResponse.value

    // An empty error list counts as success even when the value is null.
    return if (errors.isEmpty()) {
        api.close()
        success.invoke(logOut)
    } else {
        api.close()
        failure.invoke(errors)
    }
}
