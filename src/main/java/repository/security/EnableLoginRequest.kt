/*
 * Traces an already received response, then decodes it and closes the caller's client before
 * passing either a Session built from the value or the server errors. Decoding exceptions are not
 * caught here.
 */
package repository.security

import io.ktor.client.HttpClient
import kotlinx.serialization.decodeFromString
import unnamed.ApiResponse
import unnamed.Environment
import unnamed.ServiceError
import unnamed.Session

internal fun SecurityRepository.enableLoginRequest(
    environment: Environment,
    jsonResponse: String,
    client: HttpClient,
    success: (Session) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    with(json.decodeFromString<ApiResponse>(jsonResponse)) {
        if (errors.isEmpty()) {
            client.close()
            success(Session(value))
        } else {
            client.close()
            failure(errors)
        }
    }
}
