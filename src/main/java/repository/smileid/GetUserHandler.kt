/*
 * Logs the raw JSON, decodes a UserResponse and, after closing the client, passes UserData to
 * success or the error list to failure.
 */
package repository.smileid

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.UserData
import unnamed.UserResponse

internal fun handleGetUser(
    repository: SmileIdRepository,
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (UserData) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    repository.tracer.print(enviroment, jsonResponse)
    // decodeFromString throws on JSON that does not fit UserResponse, and the exception reaches
    // the caller before api.close() or any callback.
    val parsedResponse = repository.json.decodeFromString<UserResponse>(jsonResponse)
    val parsedData = parsedResponse.data
    if (parsedResponse.errors.isEmpty() && parsedData != null) {
        api.close()
        success(parsedData)
    } else {
        api.close()
        failure(parsedResponse.errors)
    }
}
