/*
 * Follows the same steps as the date-time handler: trace the reply, decode it into LocalDateTime,
 * close the client, then report it or its errors.
 */
package repository.content

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.LocalDateTime

fun ContentRepository.handleLocalDateTimeWithSecondsResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (LocalDateTime) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    this.tracer.print(environment, jsonResponse)
    // Decodes into the same LocalDateTime type; the decoded object goes whole to success when its
    // error list is empty.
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
