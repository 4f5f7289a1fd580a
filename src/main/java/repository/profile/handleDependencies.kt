/*
 * Decodes a dependencies JSON reply after tracing the raw text, closes the HTTP client, then hands
 * either the dependency list or the reply's errors to one of two callbacks.
 */
package repository.profile

import unnamed.Dependency
import unnamed.DependenciesResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal fun ProfileRepository.handleDependencies(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (List<Dependency>) -> Unit,
    failure: (List<ServiceError>) -> Unit
)
{
    tracer.print(environment, jsonResponse)

    val dependenciesResponse: DependenciesResponse = json.decodeFromString<DependenciesResponse>(jsonResponse)

    // Success needs both no errors and non-null data. If there are no errors and data is null,
    // failure still runs, with an empty list.
    if (dependenciesResponse.errors.isEmpty() && dependenciesResponse.data != null) {
        api.close()
        success(dependenciesResponse.data.content.dependencies)

    } else {
        api.close()
        failure(dependenciesResponse.errors)
    }
}
