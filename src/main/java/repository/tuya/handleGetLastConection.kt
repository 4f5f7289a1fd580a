/*
 * Decodes a last-connection JSON body, closes the HTTP client, then calls success with the data or
 * failure with the errors.
 */
package repository.tuya

import io.ktor.client.HttpClient
import unnamed.LastConnection
import unnamed.LastConnectionResponse
import unnamed.ServiceError

internal fun TuyaRepository.handleGetLastConection(
    jsonResponse: String,
    api: HttpClient,
    success: (LastConnection) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    val response: LastConnectionResponse = json.let {
        it.decodeFromString<LastConnectionResponse>(jsonResponse)
    }

    when {
        // Same test as any(): one error is enough to send the list to failure.
        !response.errors.none() ||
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
