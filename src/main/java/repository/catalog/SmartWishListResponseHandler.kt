/*
 * Decodes a smart wish list JSON body and hands either its string list or its errors to one of two
 * callbacks.
 */
package repository.catalog

import io.ktor.client.HttpClient
import unnamed.Environment
import unnamed.ServiceError
import unnamed.SmartWishListResponse

internal fun CatalogRepository.handleSmartWishListResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (List<String>) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    tracer.print(environment, jsonResponse)
    val response = json.decodeFromString<SmartWishListResponse>(jsonResponse)
    // Any error, or null data, sends the errors list to failure, which may then be empty.
    if (response.errors.isEmpty() && response.data != null) {
        api.close()
        success(response.data as List<String>)
    } else {
        api.close()
        failure(response.errors)
    }
}
