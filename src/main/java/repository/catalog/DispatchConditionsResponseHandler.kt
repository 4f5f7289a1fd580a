/*
 * Decodes a dispatch-conditions JSON reply, closes the given client and calls one callback. Unlike
 * handlers that unwrap data, it passes the whole decoded response to success.
 */
package repository.catalog

import kotlinx.serialization.decodeFromString
import unnamed.DispatchConditionsResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun CatalogRepository.handleDispatchConditionsResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (DispatchConditionsResponse) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val decodeFromString = json.decodeFromString<DispatchConditionsResponse>(jsonResponse)
    val data = decodeFromString.data
    // Null data with no errors still goes to failure, which then gets an empty list.
    if (decodeFromString.errors.isEmpty() && data != null) {
        api.close()
        success(decodeFromString)
    } else {
        api.close()
        failure(decodeFromString.errors)
    }
}
