/*
 * Handles the reply to adding products to a wish list. A 304 status is reported as a duplicate
 * without reading the body. Any other status is decoded as AddProductsWishListResponse and split
 * into success or failure. The HttpClient is closed on every path that reaches a callback.
 */
package repository.catalog

import unnamed.AddProductsWishListResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import unnamed.ProductsWishListData
import unnamed.ResultUtils
import unnamed.ServiceError

internal fun CatalogRepository.handleAddProductsWishList(
    enviroment: Environment,
    jsonResponse: String,
    response: HttpResponse,
    api: HttpClient,
    success: (data: ProductsWishListData?) -> Unit,
    failure: (errors: List<ServiceError>?) -> Unit,
) {
    val env = enviroment
    tracer.print(env, jsonResponse)
    // 304: the product is already in this list
    if (response.httpStatus().code == 304) {
        api.close()
        val failure = failure
        val error = listOf(
            ServiceError("Duplicate_item", "El producto ya está agregado en esta lista. Puedes crear una nueva o guardarlo en otra lista.")
        )
        failure(error)
    } else {
        val jsonCodec = json
        val service: AddProductsWishListResponse = jsonCodec.decodeFromString<AddProductsWishListResponse>(jsonResponse)
        val error = service.errors
        val data = service.data
        // A non-304 reply with no errors but null data goes to failure with an empty list.
        if (error.isEmpty() && data != null) {
            api.close()
            val success = success
            success(data)
        } else {
            api.close()
            val failure = failure
            failure(error)
        }
    }
}
