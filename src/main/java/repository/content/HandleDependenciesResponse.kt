/*
 * Traces and decodes a dependencies reply, closes the client, then calls success with the
 * dependency list or failure with the errors.
 */
package repository.content

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.Dependency
import unnamed.DependenciesResponse

fun ContentRepository.handleDependenciesResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (List<Dependency>) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    this.tracer.print(environment, jsonResponse)
    val response =
        this.json.decodeFromString<DependenciesResponse>(jsonResponse)
    // Only the error list decides the branch; the dependencies list is passed on unchecked, so
    // success may receive an empty list.
    when (response.errors.isEmpty()) {
        true -> {
            api.close()
            success(response.dependencies)
        }
        else -> {
            api.close()
            failure(response.errors)
        }
    }
}
