/*
 * Decodes a department-products reply as DepartmentProductsResponse, closes the client, and calls
 * success with products or failure with errors.
 */
package repository.catalog

import unnamed.ApiClient
import unnamed.ApiResponse
import unnamed.DepartmentProductsResponse
import unnamed.Product
import unnamed.ServiceError

internal fun handleDepartmentProductsResponse(
    jsonResponse: String,
    repository: CatalogRepository,
    response: ApiResponse,
    api: ApiClient,
    success: (value: List<Product>) -> Unit,
    failure: (response: List<ServiceError>) -> Unit
) {
    // The raw reply is printed between two marker lines on standard output.
    println("withContext")
    println(jsonResponse.toString())
    println("withContext")

    val json = repository.json
    val departmentProductsResponse = json.decodeFromString<DepartmentProductsResponse>(jsonResponse)

    // The ApiResponse parameter is read only here, to print it after decoding.
    println(response.toString())

    if (departmentProductsResponse.errors.isEmpty()) {
        api.close()
        success(departmentProductsResponse.products);
    } else {
        api.close()
        failure(departmentProductsResponse.errors);
    }
}
