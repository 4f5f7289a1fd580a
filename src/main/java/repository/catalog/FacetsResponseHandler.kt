/*
 * Decodes a facets JSON reply, closes the given client and calls one callback, checking errors
 * before data.
 */
package repository.catalog

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import unnamed.Facet
import unnamed.FacetsResponse
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun CatalogRepository.handleFacetsResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (List<Facet>) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val productsResponse = json.decodeFromString<FacetsResponse>(jsonResponse)
    // Errors take priority over any data present.
    if (productsResponse.errors.isNotEmpty()) {
        api.close()
        failure(productsResponse.errors)
        return
    }
    api.close()
    val data = productsResponse.data
    if (data != null) {
        success(data)
    } else {
        // No errors and null data yield a single synthetic error, so failure gets a non-empty list
        // here.
        val listOf = List(1) { ServiceError("1", "No hay más resultados") }
        failure(listOf)
    }
}
