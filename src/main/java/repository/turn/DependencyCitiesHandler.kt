/*
 * Decodes a raw sites JSON reply and, on success, regroups its sites into one DependencyCity per
 * dependencyName before passing that list on. Otherwise the error list goes to failure, and the
 * HTTP client is closed on both paths.
 */
package repository.turn

import kotlinx.serialization.decodeFromString
import unnamed.DependencyCity
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.SitesResponse

internal class DependencyCitiesHandler constructor(
    private val repository: TurnRepository,
    private val environment: Environment,
    private val jsonResponse: String,
    private val api: HttpClient,
    private val success: (List<DependencyCity>?) -> Unit,
    private val failure: (List<ServiceError>) -> Unit,
) {

    fun execute() {
        repository.tracer.print(environment, jsonResponse)
        val response: SitesResponse = repository.json.decodeFromString(jsonResponse)

        // For example, sites A and C under dependency X and B under Y give [DependencyCity(X, [A,
        // C]), DependencyCity(Y, [B])]. A null sites list reaches success as null.
        if (response.errors.isEmpty() && response.data != null) {
            api.close()
            // Group the sites by their dependency, keeping the order in which dependencies first appear
            success(response.data.sites?.groupBy { it.dependencyName }?.map { item -> DependencyCity(item.key, item.value) })
        } else {
            api.close()
            failure(response.errors)
        }
    }

}
