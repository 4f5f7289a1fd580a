/*
 * Decodes a size-guide JSON reply, then checks that the guide's URL is reachable before reporting
 * success. The check makes a second request through its own new client. Service errors, a missing
 * guide and any status other than 200 all reach the failure callback. The client passed in is
 * closed before the check.
 */
package repository.catalog

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.MediaTypes
import unnamed.RequestUrlUtils
import unnamed.ServiceError
import unnamed.SizeGuide
import unnamed.SizeGuideResponse

internal suspend fun CatalogRepository.handleSizeGuideUrl(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (SizeGuide?) -> Unit,
    failure: (listError: List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val result = json.decodeFromString<SizeGuideResponse>(jsonResponse)
    if (result.errors.isNotEmpty()) {
        api.close()
        failure(result.errors)
        return
    }
    // Closed before the reachability check, which does not use this client.
    api.close()
    if (result.sizeGuide == null) {
        failure(listOf(ServiceError("1","No hay imagen disponible")))
        return
    }

    // Check that the size guide image is reachable before handing it out
    var apiInternal = HttpClient()
    val request = HttpRequestBuilder()
    request.url(result.sizeGuide.url)
    request.accept(ContentType.Any)
    // Only the status code is read from this call, and the body is ignored.
    var call = HttpStatement(request, apiInternal).execute()
    println("Status image ::: " + call.status().value)
    // If execute throws, this inner client stays open and neither callback runs.
    apiInternal.close()
    // Any other code, such as 204 or 404, counts as no image available.
    if (call.status().value == 200) {
        success(result.sizeGuide)
    } else {
        failure(listOf(ServiceError("1","No hay imagen disponible")))
    }
}
