/*
 * Traces the raw reply, decodes it as a PuntosColombiaResponse, closes the api client and routes
 * the result to either success or failure.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.ApiClient
import unnamed.Environment
import unnamed.PuntosColombia
import unnamed.PuntosColombiaResponse
import unnamed.ResponseError

internal fun handlePuntosColombiaResponse(
    repository: ProfileRepository,
    environment: Environment,
    jsonResponse: String,
    api: ApiClient,
    success: (PuntosColombia) -> Unit,
    failure: (List<ResponseError>) -> Unit,
) {
    repository.tracer.print(environment, jsonResponse)
    val response = repository.json.decodeFromString<PuntosColombiaResponse>(jsonResponse)

    // Both conditions must hold for success, so a reply that has no errors and null data goes to
    // failure with an empty error list.
    if (response.errors.isEmpty() && response.data != null) {
        api.close()
        success(response.data)
    } else {
        api.close()
        failure(response.errors)
    }
}
