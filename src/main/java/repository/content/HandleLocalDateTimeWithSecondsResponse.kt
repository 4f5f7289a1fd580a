package repository.content

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.JsonCodec
import unnamed.ServiceError
import unnamed.LocalDateTime

/**
 * Decodes the same LocalDateTime type with the same branches as handleLocalDateTimeResponse, so
 * both accept identical bodies.
 */
fun ContentRepository.handleLocalDateTimeWithSecondsResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (LocalDateTime) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    this.tracer.print(environment, jsonResponse)
    val response = JsonCodec.decode(
        LocalDateTime::class.java,
        this.json.module(),
        this.json,
        jsonResponse
    ) as LocalDateTime
    // Success needs only an empty errors list.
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
