/*
 * Decodes a ratings-and-reviews JSON reply, closes the client, and sends either the review list or
 * the reply's errors to the matching callback.
 */
package repository.catalog

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.RatingsAndReviewsResponse
import unnamed.Review
import unnamed.ServiceError

internal suspend fun CatalogRepository.handleRatingsAndReviewsGraphql(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (List<Review>) -> Unit,
    failure: (listError: List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    // A decoding exception skips both close and callbacks.
    val result = json.decodeFromString<RatingsAndReviewsResponse>(jsonResponse)
    if (result.errors.isEmpty()) {
        api.close()
        // An error-free reply whose reviews are null is reported as failure with one fixed error
        // of code "1".
        result.reviews?.let { success(it) }
            ?: failure(listOf( ServiceError("1","No hay items disponibles")))
    } else {
        api.close()
        failure(result.errors)
    }
}
