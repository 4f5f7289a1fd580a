/*
 * Traces and decodes a single-dependency reply, closes the client, and calls success with the
 * dependency or failure with the errors plus a status code.
 */
package repository.content

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.DependencyById
import unnamed.DependencyByIdResponse

fun ContentRepository.handleDependencyByIdResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (DependencyById) -> Unit,
    failure: (List<ServiceError>, Int) -> Unit
) {
    this.tracer.print(environment, jsonResponse)
    val response = this.json.decodeFromString<DependencyByIdResponse>(jsonResponse)
    when (response.errors.isEmpty() && response.dependency != null) {
        true -> {
            api.close()
            success(response.dependency)
        }
        else -> {
            api.close()
            // Failure also covers a reply with no errors but a null dependency; the status code is
            // read from the decoded body, not from the HTTP response.
            failure(response.errors, response.statusCode)
        }
    }
}
