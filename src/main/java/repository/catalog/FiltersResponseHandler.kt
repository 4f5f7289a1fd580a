/*
 * Decodes a filters JSON reply, closes the given client and calls one callback, passing the whole
 * decoded response rather than its data to success.
 */
package repository.catalog

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import unnamed.FiltersResponse
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun CatalogRepository.handleFiltersResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (FiltersResponse) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val decodeFromString = json.decodeFromString<FiltersResponse>(jsonResponse)
    val data = decodeFromString.data
    // With no errors but null data, failure is called with an empty list.
    if (decodeFromString.errors.isEmpty() && data != null) {
        api.close()
        success(decodeFromString)
    } else {
        api.close()
        failure(decodeFromString.errors)
    }
}
