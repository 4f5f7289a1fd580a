/*
 * Decodes a menu JSON reply and closes the given client. It calls failure with any errors,
 * otherwise success with the data.
 */
package repository.catalog

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.MenuItem
import unnamed.MenuResponse
import unnamed.ServiceError

internal suspend fun CatalogRepository.handleMenuResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (List<MenuItem>) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val decodeFromString = json.decodeFromString<MenuResponse>(jsonResponse)
    // Only the error list decides the outcome; data is not checked here.
    if (decodeFromString.errors.isNotEmpty()) {
        api.close()
        failure(decodeFromString.errors)
    } else {
        api.close()
        success(decodeFromString.data)
    }
}
