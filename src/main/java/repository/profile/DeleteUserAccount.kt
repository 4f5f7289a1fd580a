/*
 * Prints the raw reply through tracer, decodes it, closes the client, and calls success only when
 * no errors came back and the delete flag is true.
 */
package repository.profile

import io.ktor.client.HttpClient
import kotlinx.serialization.decodeFromString
import unnamed.DeleteUserAccountResponse
import unnamed.Environment
import unnamed.ServiceError

internal suspend fun ProfileRepository.deleteUserAccount(
    environment: Environment,
    jsonResponse: String,
    api : HttpClient,
    success: () -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    tracer.print(environment, jsonResponse)
    val response = json.decodeFromString<DeleteUserAccountResponse>(jsonResponse)
    if (response.errors.isEmpty()) {
        // The flag must be present, since !! throws on null; a false flag passes the error list,
        // empty at this point, to failure.
        if (response.deleteUserAccount!!) {
            api.close()
            success()
        }else {
            api.close()
            failure(response.errors)
        }
    } else {
        api.close()
        failure(response.errors)
    }
}
