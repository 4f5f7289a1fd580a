/*
 * Traces the raw category JSON, decodes it, closes the given client and then reports the recipe
 * list to success or the error list to failure.
 */
package repository.content

import kotlinx.serialization.decodeFromString
import unnamed.CategoryRecipesResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.RecipeList
import unnamed.ServiceError

internal suspend fun ContentRepository.loadRecipesByCategory(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (RecipeList) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val response: CategoryRecipesResponse = json.decodeFromString(jsonResponse)
    when {
        (response.errors.isEmpty() && response.data != null) -> {
            api.close()
            success(response.data)
        }
        else -> {
            // This branch is also reached when errors is empty but data is null, so failure can
            // receive an empty list.
            api.close()
            failure(response.errors)
        }
    }
}
