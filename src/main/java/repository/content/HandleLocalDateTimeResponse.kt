/*
 * Traces a date-time reply, decodes it straight into LocalDateTime, closes the client, and reports
 * the decoded value or its errors.
 */
package repository.content

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.LocalDateTime

fun ContentRepository.handleLocalDateTimeResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (LocalDateTime) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    this.tracer.print(environment, jsonResponse)
    // The decoded object carries its own error list and is handed whole to success when that list
    // is empty.
    val response = this.json.decodeFromString<LocalDateTime>(jsonResponse)
    when (response.errors.isEmpty()) {
        true -> {
            api.close()
            success(response)
        }
        else -> {
            api.close()
            failure(response.errors)
        }
    }
}
