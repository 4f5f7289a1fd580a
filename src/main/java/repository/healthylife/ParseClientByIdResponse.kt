/*
 * Decodes a client-by-id JSON reply and reports the ClientById or the service errors through the
 * callbacks, closing the HttpClient whether decoding succeeds or throws.
 */
package repository.healthylife

import kotlinx.serialization.decodeFromString
import unnamed.ClientById
import unnamed.ClientResponse as ClientByIdResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

private fun HealthyLifeRepository.parseClientByIdResponse(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (ClientById) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    tracer.print(enviroment, jsonResponse)
    // If decoding fails, the client is closed and the same exception is rethrown to the caller.
    val response: ClientByIdResponse = try {
        json.decodeFromString<ClientByIdResponse>(jsonResponse)
    } catch (e: Exception) {
        api.close()
        throw e
    }
    if (response.errors.isEmpty() && response.data != null) {
        // The client is closed before either callback runs, so callbacks must not reuse api.
        api.close()
        success(response.data)
    } else {
        api.close()
        failure(response.errors)
    }
}
