/*
 * Turns a raw JSON reply into an AnalysisQuery result: it traces the reply, decodes it, closes the
 * HttpClient, then calls success or failure.
 */
package repository.healthylife

import kotlinx.serialization.decodeFromString
import unnamed.AnalysisQuery
import unnamed.AnalysisQueryResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

private fun HealthyLifeRepository.parseAnalysisQueryResponse(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (AnalysisQuery) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    tracer.print(enviroment, jsonResponse)
    val response: AnalysisQueryResponse = json.decodeFromString<AnalysisQueryResponse>(jsonResponse)
    // A reply with null data and no errors still reaches failure, which then gets an empty list.
    if (response.errors.isEmpty() && response.data != null) {
        api.close()
        success(response.data)
    } else {
        api.close()
        failure(response.errors)
    }
}
