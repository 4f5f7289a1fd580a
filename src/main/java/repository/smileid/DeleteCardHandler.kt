/*
 * Traces and decodes a DeleteCardResponse, closes the client, and reports an error-free reply as a
 * Boolean of whether statusCode equals 200.
 */
package repository.smileid

import kotlinx.serialization.decodeFromString
import unnamed.DeleteCardResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal fun handleDeleteCard(
    repository: SmileIdRepository,
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (Boolean) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    repository.tracer.print(enviroment, jsonResponse)
    val parsedResponse =
        repository.json.decodeFromString<DeleteCardResponse>(jsonResponse)
    // Only the errors list picks the branch, so a status of 404 with no errors yields
    // success(false).
    if (parsedResponse.errors.isEmpty()) {
        api.close()
        success(parsedResponse.statusCode == 200)
    } else {
        api.close()
        failure(parsedResponse.errors)
    }
}
