/*
 * Decodes a subcategory-facets JSON reply, logs it together with the raw HTTP response, closes the
 * client, and reports either the facets or the reply's errors.
 */
package repository.catalog

import unnamed.Environment
import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import unnamed.ServiceError
import unnamed.SubCategoryFacets
import unnamed.SubCategoryFacetsResponse

internal suspend fun CatalogRepository.handleSubCategoryFacets(
    environment: Environment,
    jsonResponse: String,
    response: HttpResponse,
    api: HttpClient,
    success: (SubCategoryFacets) -> Unit,
    failure: (listError: List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val result = json.decodeFromString<SubCategoryFacetsResponse>(jsonResponse)
    // The response is only printed here. The branch below depends on the decoded errors alone, not
    // on the HTTP status.
    println(response.toString())
    if (result.errors.isEmpty()) {
        api.close()
        success(result.facets)
    } else {
        api.close()
        failure(result.errors)
    }
}
