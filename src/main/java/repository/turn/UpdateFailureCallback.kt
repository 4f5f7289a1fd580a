/*
 * Wraps a caller's failure callback so that errors from the update call are forwarded only after
 * the HTTP client is closed.
 */
package repository.turn

import io.ktor.client.HttpClient
import unnamed.ServiceError

internal class UpdateFailureCallback constructor(
    private val api: HttpClient,
    private val failure: (List<ServiceError>) -> Unit
): (List<ServiceError>) -> Unit {
    override fun invoke(data: List<ServiceError>) {
        api.close()
        // Reports the errors passed in as data.
        failure(data)
    }
}
