/*
 * Traces the raw JSON for recipes fetched by id, decodes it as a by-id response, closes the
 * client, then calls success or failure.
 */
package repository.content

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.RecipeList
import unnamed.RecipesByIdResponse
import unnamed.ServiceError

internal suspend fun ContentRepository.loadRecipesById(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (RecipeList) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val response: RecipesByIdResponse = json.decodeFromString(jsonResponse)
    when {
        // Success needs both an empty error list and present data; any error sends the call to
        // failure even when data is also present.
        response.errors.isEmpty() && response.data != null -> {
            api.close()
            success(response.data)
        }
        else -> {
            api.close()
            failure(response.errors)
        }
    }
}
