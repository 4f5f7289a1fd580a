/*
 * Traces a recipe reply, decodes it as a RecipesResponse, closes the client, and calls success
 * with its recipe or failure with its errors.
 */
package repository.content

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.Recipe
import unnamed.RecipesResponse

fun ContentRepository.handleRecipesResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (Recipe) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    this.tracer.print(environment, jsonResponse)
    val recipeResponse = this.json.decodeFromString<RecipesResponse>(jsonResponse)
    // Same test as the recipe-of-the-day handler: success needs both an empty error list and a
    // present recipe; the client closes before either callback runs.
    when (recipeResponse.errors.isEmpty() && recipeResponse.recipe != null) {
        true -> {
            api.close()
            success(recipeResponse.recipe)
        }
        else -> {
            api.close()
            failure(recipeResponse.errors)
        }
    }
}
