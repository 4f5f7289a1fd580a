/*
 * Decodes a wish-list JSON reply, closes the client, and calls success with the products only when
 * there are no errors and the products are present.
 */
package repository.catalog

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.WishListProducts
import unnamed.WishListProductsResponse

internal suspend fun CatalogRepository.handleSmartWishListProducts(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (WishListProducts) -> Unit,
    failure: (listError: List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val result = json.decodeFromString<WishListProductsResponse>(jsonResponse)
    // A reply with no errors but null products goes to failure with that empty error list. So
    // failure can receive an empty list.
    if (result.errors.isEmpty() && result.products != null) {
        api.close()
        success(result.products)
    } else {
        api.close()
        failure(result.errors)
    }
}
