/*
 * Decodes a wish list update JSON body, closes the given client and reports either the update or
 * the errors to one callback.
 */
package repository.catalog

import io.ktor.client.HttpClient
import unnamed.Environment
import unnamed.ServiceError
import unnamed.UpdateWishListResponse
import unnamed.WishListUpdate

// Helper file to handle update wish list responses
internal fun CatalogRepository.handleUpdateWishListResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (WishListUpdate) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val response = json.decodeFromString<UpdateWishListResponse>(jsonResponse)
    // Null data with no errors still goes to failure, with an empty error list.
    if (response.errors.isEmpty() && response.data != null) {
        api.close()
        success(response.data as WishListUpdate)
    } else {
        api.close()
        failure(response.errors)
    }
}
