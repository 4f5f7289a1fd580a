/*
 * Decodes a product-detail JSON reply, closes the client, and passes either the product list or
 * the reply's errors to the matching callback.
 */
package repository.catalog

import io.ktor.client.HttpClient
import unnamed.Product
import unnamed.ProductsDetailResponse
import unnamed.ServiceError

internal suspend fun CatalogRepository.handleProductsDetail(
    jsonResponse: String,
    api: HttpClient,
    success: (List<Product>) -> Unit,
    failure: (listError: List<ServiceError>) -> Unit
) {
    println("Response: $jsonResponse")
    // A decoding exception propagates before close, leaving the client open.
    val result = json.decodeFromString<ProductsDetailResponse>(jsonResponse)
    if (result.errors.isEmpty()) {
        api.close()
        success(result.products)
    } else {
        api.close()
        failure(result.errors)
    }
}
