/*
 * Decodes the last-cravings JSON reply, closes the given client, and passes success just the
 * cravings list.
 */
package repository.catalog

import kotlinx.serialization.decodeFromString
import io.ktor.client.HttpClient
import unnamed.LastCravingResponse
import unnamed.ServiceError

internal suspend fun CatalogRepository.handleLastCravingResponse(
    jsonResponse: String,
    api: HttpClient,
    success: (List<String>) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    // Unlike the other handlers, this one logs through println and takes no environment.
    println("${"Response: "}$jsonResponse")
    val lastCravingResponse = json.decodeFromString<LastCravingResponse>(jsonResponse)
    if (lastCravingResponse.errors.isNotEmpty()) {
        api.close()
        failure(lastCravingResponse.errors)
        return
    }
    api.close()
    val data = lastCravingResponse.data
    if (data != null) {
        success(data.cravings)
    } else {
        // Null data without errors becomes one synthetic error, so failure gets a non-empty list.
        val listOf = List(1) { ServiceError("1", "No hay resultados") }
        failure(listOf)
    }
}
