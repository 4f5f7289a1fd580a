/*
 * Decodes a category products JSON response, closes the HTTP client on both branches, and passes
 * either the products to success or the errors to failure.
 */
package repository.catalog

import unnamed.CategoryProducts
import unnamed.CategoryProductsResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

suspend fun CatalogRepository.handleCategoryProducts(enviroment: Environment, jsonResponse: String, api: HttpClient, success: (CategoryProducts) -> Unit, failure: (List<ServiceError>) -> Unit) {
    tracer.print(enviroment, jsonResponse);
    val categoryProductsResponse = json.decodeFromString<CategoryProductsResponse>(jsonResponse)
    if (categoryProductsResponse.errors.isEmpty()) {
        api.close()
        // If there are no errors but no products, this still fails, with one fixed error whose
        // code is "1".
        categoryProductsResponse.categoryProducts?.let { success(it) } ?: failure(List(1) { ServiceError("1","No hay más resultados") })
    } else {
        api.close()
        failure(categoryProductsResponse.errors)
    }
}
