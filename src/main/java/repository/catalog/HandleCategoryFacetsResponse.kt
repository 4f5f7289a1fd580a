/*
 * Turns a category-facets JSON reply into a callback: the text is traced and decoded as
 * CategoryFacetsResult, then its facets field goes to success when errors is empty, or else the
 * errors go to failure.
 */
package repository.catalog

import unnamed.ApiClient
import unnamed.CategoryFacetsResult
import unnamed.CategoryFacetsResponse
import unnamed.Environment
import unnamed.ServiceError

internal fun handleCategoryFacetsResponse(
    repository: CatalogRepository,
    environment: Environment,
    jsonResponse: String,
    api: ApiClient,
    success: (value: CategoryFacetsResponse) -> Unit,
    failure: (response: List<ServiceError>) -> Unit,
) {
    repository.tracer.print(
        environment,
        jsonResponse
    )
    val json = repository.json
    val categoryFacetsResponse =
        json.decodeFromString<CategoryFacetsResult>(jsonResponse)
    // The client is closed on both branches before the callback runs.
    if (categoryFacetsResponse.errors.isEmpty()) {
        api.close()
        success(categoryFacetsResponse.facets)
    } else {
        api.close()
        failure(categoryFacetsResponse.errors)
    }
}
