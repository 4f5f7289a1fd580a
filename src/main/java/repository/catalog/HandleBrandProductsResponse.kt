/*
 * Decodes a brand-products JSON reply and routes it: an empty errors list sends the products to
 * success, otherwise the errors go to failure.
 */
package repository.catalog

import unnamed.ApiClient
import unnamed.BrandProductsResponse
import unnamed.Environment
import unnamed.Product
import unnamed.ServiceError

internal fun handleBrandProductsResponse(
    repository: CatalogRepository,
    environment: Environment,
    jsonResponse: String,
    api: ApiClient,
    success: (value: List<Product>) -> Unit,
    failure: (response: List<ServiceError>) -> Unit,
) {
    // Tracing runs before decoding, so the raw text is logged even when decoding throws.
    repository.tracer.print(
        environment,
        jsonResponse
    )
    val json = repository.json
    val brandProductsResponse = json.decodeFromString<BrandProductsResponse>(jsonResponse)
    if (brandProductsResponse.errors.isEmpty()) {
        api.close()
        success(brandProductsResponse.products);
    } else {
        api.close()
        failure(brandProductsResponse.errors);
    }
}
