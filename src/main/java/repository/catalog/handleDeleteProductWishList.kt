/*
 * Decodes the body of a delete-product-from-wish-list call into DeleteProductWishListResult,
 * closes the HttpClient, and calls success with its data or failure with its errors.
 */
package repository.catalog

import unnamed.DeleteProductWishListResponse
import unnamed.DeleteProductWishListResult
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ResultUtils
import unnamed.ServiceError

internal fun CatalogRepository.handleDeleteProductWishList(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (data: DeleteProductWishListResponse?) -> Unit,
    failure: (errors: List<ServiceError>?) -> Unit,
) {
    val env = enviroment
    tracer.print(env, jsonResponse)
    val jsonCodec = json
    val service: DeleteProductWishListResult = jsonCodec.decodeFromString<DeleteProductWishListResult>(jsonResponse)
    val error = service.errors
    val data = service.data
    // The client is closed before either callback, so callbacks must not send further requests
    // through api.
    if (error.isEmpty() && data != null) {
        api.close()
        val success = success
        success(data)
    } else {
        api.close()
        val failure = failure
        failure(error)
    }
}
