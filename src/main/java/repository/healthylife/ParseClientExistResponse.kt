/*
 * Decodes a client-existence JSON reply into ClientExist, sending it to success only when the
 * error list is empty and data is present; otherwise the errors go to failure.
 */
package repository.healthylife

import kotlinx.serialization.decodeFromString
import unnamed.ClientExist
import unnamed.ClientExistResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

private fun HealthyLifeRepository.parseClientExistResponse(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (ClientExist) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    tracer.print(enviroment, jsonResponse)
    // Closing here keeps a malformed reply from leaving the HttpClient open while the exception
    // propagates.
    val response: ClientExistResponse = try {
        json.decodeFromString<ClientExistResponse>(jsonResponse)
    } catch (e: Exception) {
        api.close()
        throw e
    }
    if (response.errors.isEmpty() && response.data != null) {
        api.close()
        success(response.data)
    } else {
        api.close()
        failure(response.errors)
    }
}
