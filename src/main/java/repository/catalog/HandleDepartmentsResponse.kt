/*
 * Decodes a departments reply and closes the client before handing the Department2 list to success
 * or the errors to failure.
 */
package repository.catalog

import unnamed.ApiClient
import unnamed.Department2
import unnamed.DepartmentsResponse
import unnamed.Environment
import unnamed.ServiceError

internal fun handleDepartmentsResponse(
    repository: CatalogRepository,
    environment: Environment,
    jsonResponse: String,
    api: ApiClient,
    success: (value: List<Department2>) -> Unit,
    failure: (response: List<ServiceError>) -> Unit,
) {

    repository.tracer.print(
        environment,
        jsonResponse
    )
    val json = repository.json
    val departmentsResponse = json.decodeFromString<DepartmentsResponse>(jsonResponse)
    // Success also needs departments to be non-null, so a reply with no errors and null
    // departments calls failure with an empty list.
    if (departmentsResponse.errors.isEmpty() && departmentsResponse.departments != null) {
        api.close()
        success(departmentsResponse.departments);
    } else {
        api.close()
        failure(departmentsResponse.errors);
    }

}
