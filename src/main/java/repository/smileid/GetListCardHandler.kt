/*
 * Traces and decodes a CardListResponse, closes the client, then passes the card items to success
 * or the errors to failure.
 */
package repository.smileid

import kotlinx.serialization.decodeFromString
import unnamed.CardItem
import unnamed.CardListResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal fun handleGetListCard(
    repository: SmileIdRepository,
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (List<CardItem>) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    repository.tracer.print(enviroment, jsonResponse)
    val parsedResponse =
        repository.json.decodeFromString<CardListResponse>(jsonResponse)
    val parsedData = parsedResponse.data
    // If data is null while errors is empty, failure receives an empty list.
    if (parsedResponse.errors.isEmpty() && parsedData != null) {
        api.close()
        // A present data with null items yields emptyList(), so success never receives null.
        success(parsedData.items ?: emptyList())
    } else {
        api.close()
        failure(parsedResponse.errors)
    }
}
