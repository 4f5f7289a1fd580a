/*
 * Decodes a groceries order product detail reply and passes its product list to success, or an
 * empty error list to failure. The HTTP client is closed before either callback runs.
 */
package repository.profile

import java.util.ArrayList
import io.ktor.client.HttpClient
import unnamed.Environment
import unnamed.Product
import unnamed.GroceriesOrderProductDetailResponse
import unnamed.ServiceError

internal fun ProfileRepository.handleGroceriesOrderProductDetail(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (List<Product>) -> Unit,
    failure: (List<ServiceError>) -> Unit
)
{
    tracer.print(environment, jsonResponse)
    val groceriesOrderDetailResponse: GroceriesOrderProductDetailResponse =
        json.decodeFromString<GroceriesOrderProductDetailResponse>(jsonResponse)

    if (groceriesOrderDetailResponse.errors.isEmpty() &&
        groceriesOrderDetailResponse.data != null
    ) {
        api.close()
        success(groceriesOrderDetailResponse.data)

    } else {
        api.close()
        // Any errors the reply held are not forwarded here, so failure always sees an empty list.
        failure(
            ArrayList()
        )
    }
}
