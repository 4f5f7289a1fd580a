/*
 * Decodes a subcategory-products JSON reply, logs it together with the raw HTTP response, closes
 * the client, and reports either the products or the reply's errors.
 */
package repository.catalog

import unnamed.Environment
import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import unnamed.Product
import unnamed.ServiceError
import unnamed.SubCategoryProductsResponse

internal suspend fun CatalogRepository.handleSubCategoryProducts(
    environment: Environment,
    jsonResponse: String,
    response: HttpResponse,
    api: HttpClient,
    success: (List<Product>) -> Unit,
    failure: (listError: List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val result = json.decodeFromString<SubCategoryProductsResponse>(jsonResponse)
    // The response is only printed here. Success or failure is decided by the decoded errors
    // alone, not by the HTTP status.
    println(response.toString())
    if (result.errors.isEmpty()) {
        api.close()
        success(result.products)
    } else {
        api.close()
        failure(result.errors)
    }
}
