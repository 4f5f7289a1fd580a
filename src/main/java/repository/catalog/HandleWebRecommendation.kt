package repository.catalog

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import unnamed.ServiceError
import unnamed.WebRecommendationResponse

/**
 * Handles a web recommendation response.
 *
 * Prints the HTTP response, then reports the recommendations when there are no errors,
 * or the errors otherwise.
 *
 * @param jsonResponse Raw JSON string from the API
 * @param response HTTP response, printed to standard output
 * @param api HTTP client instance that needs cleanup after processing
 * @param success Callback invoked with the recommendations on successful response
 * @param failure Callback invoked with error list on failure
 */
suspend fun CatalogRepository.handleWebRecommendation(
    jsonResponse: String,
    response: HttpResponse,
    api: HttpClient,
    success: (List<String>) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    val recommendationResponse: WebRecommendationResponse = json.decodeFromString(jsonResponse)
    val str = response.toString()
    println(str)
    // Success needs both no errors and at least one recommendation. A null or empty
    // recommendations list goes to failure even when no errors were reported.
    if (recommendationResponse.errors.isNullOrEmpty() && !recommendationResponse.recommendations.isNullOrEmpty()) {
        api.close()
        success(recommendationResponse.recommendations)
    } else {
        api.close()
        // A null or empty errors list is replaced by one placeholder error, so failure never receives null or an empty list.
        failure(recommendationResponse.errors?.takeIf { it.isNotEmpty() } ?: listOf(ServiceError("", "Empty error list")))
    }
}
