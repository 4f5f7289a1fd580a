/*
 * Decodes a wish list products response, closes the client, and calls success only when there are
 * no errors and the products are present.
 */
package repository.catalog

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.WishListProducts
import unnamed.WishListProductsResponse

suspend fun CatalogRepository.handleWishListProducts(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (WishListProducts) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {

    tracer.print(enviroment, jsonResponse)
    val wishListProductsResponse = json.decodeFromString<WishListProductsResponse>(jsonResponse)
    // When products are null and no errors are reported, control reaches the else branch, so
    // failure then receives an empty errors list.
    if (wishListProductsResponse.errors.isEmpty() && wishListProductsResponse.wishListProducts != null) {
        api.close()
        success(wishListProductsResponse.wishListProducts)
    } else {
        api.close()
        failure(wishListProductsResponse.errors)
    }
}
