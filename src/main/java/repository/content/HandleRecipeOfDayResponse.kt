/*
 * Traces and decodes a recipe-of-the-day reply as a RecipesResponse, closes the client, and passes
 * the single recipe or the errors on.
 */
package repository.content

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.Recipe
import unnamed.RecipesResponse

fun ContentRepository.handleRecipeOfDayResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (Recipe) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    this.tracer.print(environment, jsonResponse)
    val response = this.json.decodeFromString<RecipesResponse>(jsonResponse)
    // A null recipe with no errors still reaches failure, which then gets an empty list.
    when (response.errors.isEmpty() && response.recipe != null) {
        true -> {
            api.close()
            success(response.recipe)
        }
        else -> {
            api.close()
            failure(response.errors)
        }
    }
}
