package repository.content

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.JsonCodec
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
    // If decode throws or the cast fails, api stays open and no callback runs.
    val response = JsonCodec.decode(
        DependencyByIdResponse::class.java,
        this.json.module(),
        this.json,
        jsonResponse
    ) as DependencyByIdResponse
    // A null dependency without errors still fails, passing an empty list alongside
    // response.statusCode.
    when (response.errors.isEmpty() && response.dependency != null) {
        true -> {
            api.close()
            success(response.dependency)
        }
        else -> {
            api.close()
            failure(response.errors, response.statusCode)
        }
    }
}
