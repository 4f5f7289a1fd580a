/*
 * Traces and decodes a wish list products JSON body, then closes the client and passes the product
 * list or the errors on.
 */
package repository.catalog

import io.ktor.client.HttpClient
import unnamed.Environment
import unnamed.ServiceError
import unnamed.WishListProduct
import unnamed.WishListProductsResponse

// Helper file to handle wish list products responses
internal fun CatalogRepository.handleWishListProductsResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (List<WishListProduct>) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val response: WishListProductsResponse = json.decodeFromString<WishListProductsResponse>(jsonResponse)
    if (response.errors.isEmpty() && response.data != null) {
        // The client is closed before either callback runs, so callbacks cannot reuse api.
        api.close()
        success(response.data as List<WishListProduct>)
    } else {
        api.close()
        failure(response.errors)
    }
}
