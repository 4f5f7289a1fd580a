/*
 * Decodes a department-facets reply and closes the client before calling success with facets or
 * failure with errors.
 */
package repository.catalog

import unnamed.ApiClient
import unnamed.DepartmentFacets
import unnamed.DepartmentFacetsResult
import unnamed.ServiceError

internal fun handleDepartmentFacetsResponse(
    jsonResponse: String,
    repository: CatalogRepository,
    api: ApiClient,
    success: (value: DepartmentFacets) -> Unit,
    failure: (response: List<ServiceError>) -> Unit
) {

    // Here the raw reply goes to standard output rather than the repository tracer, and no
    // Environment is passed in.
    println("Response: $jsonResponse")
    val json = repository.json
    val departmentFacetsResponse = json.decodeFromString<DepartmentFacetsResult>(jsonResponse)
    if (departmentFacetsResponse.errors.isEmpty()) {
        api.close()
        success(departmentFacetsResponse.facets);
    } else {
        api.close()
        failure(departmentFacetsResponse.errors);
    }
}
