/*
 * Logs the raw JSON, decodes a DeleteUserResponse, closes api, and calls success or failure.
 */
package repository.smileid

import kotlinx.serialization.decodeFromString
import unnamed.DeleteUserResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal fun handleDeleteUser(
    repository: SmileIdRepository,
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (Boolean) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    repository.tracer.print(enviroment, jsonResponse)
    val parsedResponse =
        repository.json.decodeFromString<DeleteUserResponse>(jsonResponse)
    val parsedData = parsedResponse.data

    // Unlike card deletion, a null data also leads to failure, with an empty list when errors is
    // empty; the data is never passed on, only statusCode == 200 as a Boolean.
    if (parsedResponse.errors.isEmpty() && parsedData != null) {
        api.close()
        success(parsedResponse.statusCode == 200)
    } else {
        api.close()
        failure(parsedResponse.errors)
    }
}
