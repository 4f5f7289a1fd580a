/*
 * Decodes the body of a brand-facets call into BrandFacetsResult, closes the HttpClient, and sends
 * data to success or the errors to failure.
 */
package repository.catalog

import unnamed.BrandFacetsResponse
import unnamed.BrandFacetsResult
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ResultUtils
import unnamed.ServiceError

internal fun CatalogRepository.handleGetBrandFacets(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (data: BrandFacetsResponse) -> Unit,
    failure: (errors: List<ServiceError>?) -> Unit,
) {
    val env = enviroment
    tracer.print(env, jsonResponse)
    val jsonCodec = json
    val service: BrandFacetsResult = jsonCodec.decodeFromString<BrandFacetsResult>(jsonResponse)
    val error = service.errors
    val data = service.data
    // Unlike the other handlers, only the errors list decides the branch; data is not checked for
    // null here.
    if (error.isEmpty()) {
        api.close()
        val success = success
        success(data)
    } else {
        api.close()
        val failure = failure
        failure(error)
    }
}
