/*
 * Parses a clients-list JSON reply after tracing it, closes the HttpClient, and delivers either
 * Clients or the service error list to one callback.
 */
package repository.healthylife

import kotlinx.serialization.decodeFromString
import unnamed.Clients
import unnamed.ClientsResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

private fun HealthyLifeRepository.parseClientsResponse(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (Clients) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    tracer.print(enviroment, jsonResponse)
    val response: ClientsResponse = try {
        json.decodeFromString<ClientsResponse>(jsonResponse)
    } catch (e: Exception) {
        api.close()
        throw e
    }
    // Both conditions are required, so a reply that carries data along with any error is treated
    // as a failure.
    if (response.errors.isEmpty() && response.data != null) {
        api.close()
        success(response.data)
    } else {
        api.close()
        failure(response.errors)
    }
}
