/*
 * Passes the raw JSON reply to the tracer, decodes it as a CategorysRecipesResponse, closes the
 * given HttpClient, then hands either the decoded data or the error list to a callback.
 */
package repository.content

import io.ktor.client.HttpClient
import unnamed.Environment
import unnamed.ServiceError
import unnamed.CategorysRecipes
import unnamed.CategorysRecipesResponse

fun ContentRepository.handleCategorysRecipesResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (CategorysRecipes) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    this.tracer.print(environment, jsonResponse)
    val response = this.json.decodeFromString<CategorysRecipesResponse>(jsonResponse)
    // Success needs both an empty error list and non-null data; no errors with null data still
    // reaches failure, which then gets an empty list.
    when (response.errors.isEmpty() && response.data != null) {
        true -> {
            // Closed before either callback runs, so callbacks cannot reuse this client.
            api.close()
            success(response.data)
        }
        false -> {
            api.close()
            failure(response.errors)
        }
    }
}
