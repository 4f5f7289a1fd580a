/*
 * Decodes the body of a delete-wish-list call into DeleteWishListResult. It closes the HttpClient,
 * then reports the data to success or the errors to failure.
 */
package repository.catalog

import unnamed.DeleteWishListResponse
import unnamed.DeleteWishListResult
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ResultUtils
import unnamed.ServiceError

internal fun CatalogRepository.handleDeleteWishList(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (data: DeleteWishListResponse?) -> Unit,
    failure: (errors: List<ServiceError>?) -> Unit,
) {
    val env = enviroment
    tracer.print(env, jsonResponse)
    val jsonCodec = json
    val service: DeleteWishListResult = jsonCodec.decodeFromString<DeleteWishListResult>(jsonResponse)
    val error = service.errors
    val data = service.data
    // If the errors list is empty but data is null, this goes to failure with an empty list.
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
