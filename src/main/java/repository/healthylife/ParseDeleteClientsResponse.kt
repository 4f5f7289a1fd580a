/*
 * Reads a delete-clients JSON reply whose data is a Boolean, and closes the HttpClient before
 * reporting that flag or the errors.
 */
package repository.healthylife

import kotlinx.serialization.decodeFromString
import unnamed.DeleteResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

private fun HealthyLifeRepository.parseDeleteClientsResponse(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (Boolean) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    tracer.print(enviroment, jsonResponse)
    val response: DeleteResponse = try {
        json.decodeFromString<DeleteResponse>(jsonResponse)
    } catch (e: Exception) {
        api.close()
        throw e
    }
    // A false data value with no errors still counts as success; only a missing value or a
    // non-empty error list reaches failure.
    if (response.errors.isEmpty() && response.data != null) {
        api.close()
        success(response.data)
    } else {
        api.close()
        failure(response.errors)
    }
}
