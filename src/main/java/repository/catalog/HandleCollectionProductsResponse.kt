/*
 * Handles a collection-products reply the same way as the category-products handler: it traces,
 * decodes as ProductsResponse and closes the client, then calls success with products or failure
 * with errors.
 */
package repository.catalog

import unnamed.ApiClient
import unnamed.Environment
import unnamed.Product
import unnamed.ProductsResponse
import unnamed.ServiceError

internal fun handleCollectionProductsResponse(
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
    val collectionProductsResponse = json.decodeFromString<ProductsResponse>(jsonResponse)
    // An empty errors list is the sole success test.
    if (collectionProductsResponse.errors.isEmpty()) {
        api.close()
        success(collectionProductsResponse.products);
    } else {
        api.close()
        failure(collectionProductsResponse.errors);
    }
}
