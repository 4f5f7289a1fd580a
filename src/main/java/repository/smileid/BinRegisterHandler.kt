/*
 * Traces and decodes a BinResponse, closes the client, then passes its BinData to success or its
 * error list to failure.
 */
package repository.smileid

import kotlinx.serialization.decodeFromString
import unnamed.BinData
import unnamed.BinResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal fun handleBinRegister(
    repository: SmileIdRepository,
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (BinData) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    repository.tracer.print(enviroment, jsonResponse)
    val parsedResponse = repository.json.decodeFromString<BinResponse>(jsonResponse)
    val parsedData = parsedResponse.data
    // Both checks are needed, so a body with no errors but null data sends an empty list to
    // failure.
    if (parsedResponse.errors.isEmpty() && parsedData != null) {
        api.close()
        success(parsedData)
    } else {
        api.close()
        failure(parsedResponse.errors)
    }
}
