/*
 * Passes a movements-query JSON body to tracer.print, decodes it, closes the HTTP client, then
 * calls success with the data or failure with the errors.
 */
package repository.tuya

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.Movements
import unnamed.MovementsResponse
import unnamed.ServiceError

internal fun TuyaRepository.handleMovementsQuery(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (Movements) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    // Tracing comes first, so the raw body is recorded even if decoding throws.
    tracer.print(environment, jsonResponse)
    val response: MovementsResponse = json.let {
        it.decodeFromString<MovementsResponse>(jsonResponse)
    }
    when {
        response.errors.any() ||
                response.data == null -> {
            api.close()
            failure(response.errors)
        }
        else -> {
            api.close()
            success(response.data)
        }
    }
}
