/*
 * Decodes a category-products reply as ProductsResponse, the same type the collection-products
 * handler uses, and passes products to success or errors to failure after closing the client.
 */
package repository.catalog

import unnamed.ApiClient
import unnamed.Environment
import unnamed.Product
import unnamed.ProductsResponse
import unnamed.ServiceError

internal fun handleCategoryProductsResponse(
    repository: CatalogRepository,
    environment: Environment,
    jsonResponse: String,
    api: ApiClient,
    success: (value: List<Product>) -> Unit,
    failure: (response: List<ServiceError>) -> Unit
){
    repository.tracer.print(
        environment,
        jsonResponse
    )
    val json = repository.json
    val categoryProductsResponse = json.decodeFromString<ProductsResponse>(jsonResponse)
    // Only the errors list decides the branch, and products is passed on as decoded, even if it is
    // empty.
    if (categoryProductsResponse.errors.isEmpty()) {
        api.close()
        success(categoryProductsResponse.products);
    } else {
        api.close()
        failure(categoryProductsResponse.errors);
    }
}
