/*
 * Decodes a product search response, closes the client before either callback runs, then passes
 * the result to success or the returned errors to failure unchanged.
 */
package repository.catalog

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ProductSearchResponse
import unnamed.ProductSearchResult
import unnamed.ServiceError

suspend fun CatalogRepository.handleProducts(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (ProductSearchResult) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(enviroment, jsonResponse)
    val productSearchResponse = json.decodeFromString<ProductSearchResponse>(jsonResponse)
    if (productSearchResponse.errors.isEmpty()) {
        api.close()
        // A missing result with an empty errors list yields one fixed error with code "1".
        productSearchResponse.result?.let { success(it) } ?: failure(List(1) { ServiceError("1", "No hay más resultados") })
    } else {
        api.close()
        failure(productSearchResponse.errors)
    }
}
