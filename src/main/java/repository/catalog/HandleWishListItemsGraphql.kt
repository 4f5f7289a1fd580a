/*
 * Passes the environment and raw JSON to tracer.print, decodes the wish list items response,
 * closes the client, then hands the item list to success or the errors to failure.
 */
package repository.catalog

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import com.syverio.appcompania.models.fashion.WishListItem
import unnamed.WishListItemsResponse

suspend fun CatalogRepository.handleWishListItemsGraphql(enviroment: Environment, jsonResponse: String, api: HttpClient, success: (List<WishListItem>) -> Unit, failure: (List<ServiceError>) -> Unit ) {
    tracer.print(enviroment, jsonResponse);
    val wishListItemsResponse = json.decodeFromString<WishListItemsResponse>(jsonResponse)
    if (wishListItemsResponse.errors.isEmpty()) {
        api.close()
        // Null items without errors become one fixed error with code "1"; a non-null empty list
        // still goes to success.
        wishListItemsResponse.items?.let { success(it) } ?: failure(List(1) { ServiceError("1","No hay items disponibles") })
    } else {
        api.close()
        failure(wishListItemsResponse.errors)
    }
}
