/*
 * Decodes the departments-and-categories JSON reply and closes the given client. It then calls
 * exactly one callback: success with the data, or failure with the reply's errors.
 */
package repository.catalog

import kotlinx.serialization.decodeFromString
import unnamed.DepartmentsAndCategories
import unnamed.DepartmentsAndCategoriesResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun CatalogRepository.handleDepartmentsAndCategoriesResponse(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (DepartmentsAndCategories) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val departmentsAndCategoriesResponse = json.decodeFromString<DepartmentsAndCategoriesResponse>(jsonResponse)
    val data = departmentsAndCategoriesResponse.data
    // Both conditions are required, so a reply with no errors and null data reaches failure with
    // an empty list.
    if (departmentsAndCategoriesResponse.errors.isEmpty() && data != null) {
        api.close()
        success(data)
    } else {
        api.close()
        failure(departmentsAndCategoriesResponse.errors)
    }
}
