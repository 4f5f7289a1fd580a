/*
 * Decodes a wish lists response and passes the single wish list to success when no errors are
 * reported and it is present, otherwise the errors to failure.
 */
package repository.catalog

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.WishList
import unnamed.WishListsResponse

suspend fun CatalogRepository.handleWishLists(enviroment: Environment, jsonResponse: String, api: HttpClient, success: (WishList) -> Unit, failure: (List<ServiceError>) -> Unit) {
    tracer.print(enviroment, jsonResponse);
    val wishListsResponse = json.decodeFromString<WishListsResponse>(jsonResponse)

    // If errors is empty but wishList is null, failure is called with that empty list.
    if (wishListsResponse.errors.isEmpty() && wishListsResponse.wishList != null) {
        api.close()
        success(wishListsResponse.wishList)
    } else {
        api.close()
        failure(wishListsResponse.errors)
    }
}
