/*
 * Processes a fetched cart response by tracing, decoding and closing the client, then reports the
 * cart data or the whole failed result.
 */
package repository.cart

import io.ktor.client.HttpClient
import unnamed.CartData
import unnamed.CartResult
import unnamed.Environment

internal fun CartRepository.getCartResult(
  enviroment: Environment,
  jsonResponse: String,
  api: HttpClient,
  success: (CartData) -> Unit,
  failure: (CartResult) -> Unit
) {
  tracer.print(enviroment, jsonResponse)
  val cart = json.decodeFromString<CartResult>(jsonResponse)
  // Any error fails, even when data is present.
  if (cart.errors.isEmpty() && cart.data != null) {
    api.close()
    success(cart.data)
  } else {
    api.close()
    failure(cart)
  }
}
