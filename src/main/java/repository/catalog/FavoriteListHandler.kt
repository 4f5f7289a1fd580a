/*
 * Decodes a favorites JSON reply, closes the client it came from, then passes either the favorite
 * list or the service errors to the matching callback.
 */
package repository.catalog

import unnamed.Environment
import unnamed.FavoriteList
import unnamed.FavoriteListResponse
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun CatalogRepository.handleProductsFavoriteList(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (FavoriteList) -> Unit,
    failure: (listError: List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    // If decoding throws, the exception escapes before any close, so the client stays open and
    // neither callback runs.
    val result = json.decodeFromString<FavoriteListResponse>(jsonResponse)
    if (result.errors.isEmpty()) {
        api.close()
        // An error-free reply with null favorites still fails, with a single fixed error of code
        // "1".
        result.favorites?.let { success(it) }
            ?: failure(listOf( ServiceError("1","No hay más resultados")))
    } else {
        api.close()
        failure(result.errors)
    }
}
