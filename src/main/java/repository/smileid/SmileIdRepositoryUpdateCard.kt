/*
 * Logs and decodes an update-card JSON reply, closes the client, then calls success or failure.
 */
package repository.smileid

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.UpdateCardResponse

internal fun SmileIdRepository.handleUpdateCardResponse(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (result: Boolean) -> Unit,
    failure: (serviceErrorList: List<ServiceError>) -> Unit
) {
    tracer.print(enviroment, jsonResponse)

    val updateCardResponse =
        json.decodeFromString<UpdateCardResponse>(jsonResponse)

    if (updateCardResponse.errors.isEmpty() && updateCardResponse.result != null) {
        api.close()

        // Only the result's presence matters; its content is dropped and success always receives
        // true.
        success(true)
    } else {
        api.close()

        failure(updateCardResponse.errors)
    }
}
